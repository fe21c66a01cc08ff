package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.videoplayer.ExoVideoPlayerFragment;
import com.garrotor.droid.foxwogx.v2.videoplayer.FoxVideoPlayerFragment;
import com.garrotor.droid.foxwogx.v2.videoplayer.VideoPlayerActivity;
import com.garrotor.droid.foxwogx.v2.videoplayer.VideoPlayerParams;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.io.IOException;
import java.util.List;

/**
 * The photo gallery: the pager of a gallery block's stories, and the thumbs of a story's photos
 * whose tap opens that photo; saved videos; the video page's play control.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MixedMediaActivityTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void galleryPagerAndThumbs() throws Exception {
        SplashActivityTest.startToNavigation();
        DisplayBlock block = VerveApplication.getInstance().getConfigManager().findBlockById(13);
        List<ContentItem> items = DetailsActivityTest.loadItems(block);
        Intent gallery = MixedMediaActivity.createGalleryIntent(block, items, 0, RuntimeEnvironment.getApplication());
        MixedMediaActivity media = Robolectric.buildActivity(MixedMediaActivity.class, gallery).setup().get();
        assertEquals(items.size(), ((ViewPager) media.findViewById(R.id.gallery_pager)).getAdapter().getCount());

        GalleryThumbsActivity thumbs = Robolectric.buildActivity(GalleryThumbsActivity.class, GalleryThumbsActivity.createIntent(
                0, gallery.getStringExtra("ContentApiManager.VerveActivityCacheId"), RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView grid = SplashActivityTest.await(() -> {
            RecyclerView r = Views.find(thumbs.getWindow().getDecorView(), RecyclerView.class);
            return r != null && r.getChildCount() == items.get(0).getMediaItems().size() ? r : null;
        });
        grid.getChildAt(1).performClick();
        Intent photo = shadowOf(thumbs).getNextStartedActivity();
        assertEquals(1, photo.getIntExtra("mediaPosition", -1));
    }

    /** An item opened from Saved Videos shows Remove; removing the only one closes the screen and empties the list. */
    @Test
    public void savedVideoIsRemovedFromItsScreen() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        hub.addSavedItem(DetailsActivityTest.loadItems(hub.findBlockById(14)).get(0), true);
        DisplayBlock saved = hub.findBlockById(8953);
        MixedMediaActivity media = Robolectric.buildActivity(MixedMediaActivity.class, MixedMediaActivity.createGalleryIntent(
                saved, DetailsActivityTest.loadItems(saved), 0, RuntimeEnvironment.getApplication())).setup().get();
        View remove = SplashActivityTest.await(() -> {
            View button = media.findViewById(R.id.button_image_remove);
            return button.getVisibility() == View.VISIBLE ? button : null;
        });
        remove.performClick();
        assertTrue(media.isFinishing());
        assertTrue(DetailsActivityTest.loadItems(saved).isEmpty());
    }

    /** The video page shows its thumbnail; a tap on it opens the player; without Play services the ad id task still lets it open. */
    @Test
    public void videoOpensPlayerWithoutAdId() throws Exception {
        SplashActivityTest.startToNavigation();
        DisplayBlock block = VerveApplication.getInstance().getConfigManager().findBlockById(14);
        MixedMediaActivity media = Robolectric.buildActivity(MixedMediaActivity.class, MixedMediaActivity.createGalleryIntent(
                block, DetailsActivityTest.loadItems(block), 0, RuntimeEnvironment.getApplication())).setup().get();
        WebView page = SplashActivityTest.await(() -> {
            WebView web = Views.find(media.getWindow().getDecorView(), WebView.class);
            return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null ? web : null;
        });
        // the preview shows the video's thumbnail from the images host
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<img src=\"https://images.api-provider.example/img/derby.jpg?thumb=1") && !html.contains("###"));
        // a tap on the page's play control
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, html
                .replaceAll("(?s).*class=\"play\" href=\"([^\"]*)\".*", "$1"));
        Intent play = shadowOf(media).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertNotNull(SplashActivityTest.await(() ->
                player.getSupportFragmentManager().findFragmentById(R.id.video_player_placeholder)));
    }

    /** A player screen recreated by a rotation still hands a stream the player cannot fetch to the native player. */
    @Test
    public void recreatedPlayerFallsBackToTheNativePlayer() throws Exception {
        SplashActivityTest.startToNavigation();
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, VideoPlayerActivity.createIntent(
                new VideoPlayerParams("Derby", "https://images.api-provider.example/video/derby.mp4", "Goals", null),
                RuntimeEnvironment.getApplication(), null, null, null, 1, false)).setup();
        assertNotNull(SplashActivityTest.await(() ->
                screen.get().getSupportFragmentManager().findFragmentById(R.id.video_player_placeholder)));

        screen.recreate();
        FragmentManager fm = screen.get().getSupportFragmentManager();
        ExoVideoPlayerFragment player = SplashActivityTest.await(() -> {
            ExoVideoPlayerFragment restored = (ExoVideoPlayerFragment) fm.findFragmentById(R.id.video_player_placeholder);
            return restored != null && restored.isPlayerReady() ? restored : null;
        });
        player.onError(new IOException("Response code: 403"));
        assertTrue(fm.findFragmentById(R.id.video_player_placeholder) instanceof FoxVideoPlayerFragment);
    }
}
