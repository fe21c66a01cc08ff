package com.garrotor.droid.foxwogx.v2.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrotor.droid.adwrapper.v2.BaseAdActivity;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.PageViewTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseVideoFragmentTest {

    private static VideoPlayerParams params() {
        return new VideoPlayerParams("Title", "https://video.example/clip.mp4", "Caption", null);
    }

    /** Adds a player for params() to the activity, the native one or the default, and lets it start. */
    private static BaseVideoFragment addPlayer(HostActivity activity, boolean nativePlayer) {
        BaseVideoFragment fragment = BaseVideoFragment.newInstance(params(), false, nativePlayer, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void exoPlayerIsTheDefaultAndTheNativePlayerTheFallback() {
        assertTrue(BaseVideoFragment.newInstance(params(), true, false, false) instanceof ExoVideoPlayerFragment);
        BaseVideoFragment fallback = BaseVideoFragment.newInstance(params(), true, true, true);
        assertTrue(fallback instanceof FoxVideoPlayerFragment);
        assertTrue(fallback.isLimitedAdTracking());
        // the params come back in the order VideoPlayerParams takes them, so a fallback gets the same video
        VideoPlayerParams copy = new VideoPlayerParams(fallback.getVideoTitle(), fallback.getContentVideoPath(),
                fallback.getVideoSubtitle(), fallback.getVideoMimeType());
        assertEquals("https://video.example/clip.mp4", copy.getUrl());
        assertEquals("Title", copy.getTitle());
    }

    /** The host's part: a video activity that records the player's events. */
    public static class HostActivity extends BaseAdActivity {
        final List<PageViewTracker.VideoPlayEvent> events = new ArrayList<>();

        @Override protected void handleManagerEvent(PageViewTracker.VideoPlayEvent event) { events.add(event); }
        @Override public String getContentUrl() { return null; }
        @Override public String getAdUnitId() { return null; }
        @Override public boolean isFullScreen() { return true; }
        @Override public boolean isLandscape() { return false; }
        @Override public Point getMaxSize() { return null; }
        @Override public Point getMinSize() { return null; }
        @Override public float getVerticalRatio() { return 0; }
        @Override public float getHorizontalRatio() { return 0; }
        @Override public String getAdKeyword() { return null; }
    }

    @Test
    public void theExoPlayerFragmentPlaysTheContentAfterThePreRoll() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BaseVideoFragment fragment = addPlayer(activity, false);

        View view = fragment.getView();
        assertNotNull(view.findViewById(R.id.video_controls));
        // the pre-roll request ends without an ad, so the content plays in the stand-in player
        assertEquals(List.of(PageViewTracker.VideoPlayEvent.VIDEO_START), activity.events);
        assertTrue(fragment.isPlayerReady());
    }

    @Test
    public void theControlsStayUpWhileTheSeekBarIsHeld() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BaseVideoFragment fragment = addPlayer(activity, false);

        View controls = fragment.getView().findViewById(R.id.video_controls);
        fragment.playerControls.resetHideTimer();
        SeekBar seekBar = (SeekBar) controls.findViewById(R.id.seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void theNativePlayerNamesUnsupportedMedia() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BaseVideoFragment fragment = addPlayer(activity, true);

        // the platform player reports an unsupported stream in its extra code
        ((FoxVideoPlayerFragment) fragment).onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        TextView error = (TextView) fragment.getView().findViewById(R.id.videoErrorText);
        assertEquals(activity.getString(R.string.video_error_unsupported_media), error.getText().toString());
    }
}
