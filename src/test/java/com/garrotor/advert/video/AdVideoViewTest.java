package com.garrotor.advert.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the IMA video view: it hands over its player and content; the ad pod is loaded
 * (empty at the IMA stand-in) and the content then plays on the host's player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdVideoViewTest {

    /** A host player that records what the view asks of it. */
    private static class HostPlayer implements VideoPlayer {
        final List<String> calls = new ArrayList<>();
        @Override public void play() { calls.add("play"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void seekTo(int ms) { }
        @Override public int getCurrentPosition() { return 0; }
        @Override public int getDuration() { return 0; }
        @Override public void setVideoPath(String path) { calls.add("path " + path); }
        @Override public void stopPlayback() { calls.add("stop"); }
        @Override public void disablePlaybackControls() { }
        @Override public void enablePlaybackControls() { }
        @Override public void addPlayerCallback(PlayerCallback callback) { }
        @Override public void removePlayerCallback(PlayerCallback callback) { }
    }

    @Test
    public void contentPlaysAfterTheAdPod() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdVideoView adVideoView = new AdVideoView(activity);
        activity.setContentView(adVideoView);
        HostPlayer player = new HostPlayer();
        adVideoView.setCustomVideoPlayer(new View(activity), player);
        adVideoView.setContentVideoPath("https://media.example/story.mp4");
        adVideoView.setAdTagUrl("https://ads.example/ima?sz=640x480");
        adVideoView.requestAndPlayAds();
        for (int i = 0; i < 20 && !player.calls.contains("play"); i++) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(String.valueOf(player.calls), player.calls.contains("path https://media.example/story.mp4"));
        assertEquals("play", player.calls.get(player.calls.size() - 1));
        assertTrue(adVideoView.adsFinished());
    }
}
