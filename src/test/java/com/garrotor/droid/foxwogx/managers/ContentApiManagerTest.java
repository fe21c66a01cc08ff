package com.garrotor.droid.foxwogx.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrotor.capi.BlockListener;
import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.ContentCallback;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The hub's hierarchy from the content stand-in: the saved-stories block is appended, the WDT
 * weather link and the live stream are found, and a second load answers from memory. Block opens
 * request interstitials at the stand-in's pace (every third open, not within 120 s of the last).
 * Reported page views reach the stand-in with the next flush.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContentApiManagerTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void hierarchyIsLoadedOnceWithItsSpecialBlocks() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();

        DisplayBlock root = hub.getRootBlock();
        assertTrue(hasType(root, "savedNews"));
        assertTrue(hub.getWdtLocation().isEnabled());
        assertTrue(hub.isLiveStreamEnabled());

        final AtomicReference<DisplayBlock> again = new AtomicReference<>();
        hub.loadHierarchy(into(again));
        // Answered at once, without a request.
        assertNotNull(again.get());
        assertTrue(hasType(again.get(), "savedNews"));
    }

    @Test
    public void blockOpensRequestInterstitialsAtTheServersPace() throws Exception {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class,
                SplashActivityTest.startToNavigation()).setup().get();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        DisplayBlock block = hub.findBlockById(10);
        AppLogger log = VerveApplication.getInstance().getLogger();
        hub.loadInterstitialSettings();
        hub.resetInterstitialCounters();
        AppPreferences.getInstance().setInterstitialLast(0);
        log.logInfo("Test", "pacing-start");
        hub.openBlock(block, nav);
        hub.openBlock(block, nav);
        // The third open is due, but one was shown 90 s ago.
        AppPreferences.getInstance().setInterstitialLast(System.currentTimeMillis() - 90000);
        hub.openBlock(block, nav);
        log.logInfo("Test", "interval-over");
        AppPreferences.getInstance().setInterstitialLast(0);
        hub.openBlock(block, nav);

        String request = "[UA-00000-1] interstitial ad request";
        String text = AppStateSupport.eventLog("pacing-start", request);
        assertTrue(text, text.indexOf(request) > text.indexOf("interval-over"));
        assertEquals(text.indexOf(request), text.lastIndexOf(request));
    }

    /** A block view and a story view are recorded, and the next session's flush uploads both. */
    @Test
    public void pageViewsReachTheServerAtTheNextFlush() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        DisplayBlock block = hub.findBlockById(10);
        ContentItem story = new ContentItem();
        story.setGuid("s-1001");
        int before = ContentServer.uploads().size();
        hub.reportPageview(block, null, false, null, AppPreferences.LayoutMode.CSS);
        hub.reportPageview(block, story, true, null, AppPreferences.LayoutMode.CSS);
        hub.initSession();
        assertNotNull(SplashActivityTest.await(() -> ContentServer.uploads().size() > before ? true : null));
        assertTrue(ContentServer.uploads().toString(), ContentServer.uploads().get(before).endsWith(":2"));
    }

    /** Asked again while the breaking news loads, the hub answers once, from what it has. */
    @Test
    public void breakingNewsAskedWhileLoadingIsAnsweredOnce() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        hub.clearHierarchy();
        final AtomicReference<DisplayBlock> root = new AtomicReference<>();
        hub.loadHierarchy(into(root));
        assertNotNull(SplashActivityTest.await(root::get));
        List<Integer> first = new CopyOnWriteArrayList<>();
        List<Integer> second = new CopyOnWriteArrayList<>();
        hub.loadBreakingNews(answers(first));
        hub.loadBreakingNews(answers(second));
        assertNotNull(SplashActivityTest.await(() -> first.isEmpty() ? null : true));
        for (int i = 0; i < 100 && second.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(0), second);
    }

    private static BlockListener into(final AtomicReference<DisplayBlock> holder) {
        return new BlockListener() {
            @Override
            public void onDisplayBlock(DisplayBlock block) {
                holder.set(block);
            }

            @Override
            public void onItem(ContentError error) {
            }
        };
    }

    private static ContentCallback answers(final List<Integer> sizes) {
        return new ContentCallback() {
            @Override
            public void onContentLoaded(List<ContentApiManager.BreakingNewsItem> items) {
                sizes.add(items.size());
            }

            @Override
            public void onContentFailed(Exception ex) {
            }
        };
    }

    private static boolean hasType(DisplayBlock root, String type) {
        for (DisplayBlock child : root.getChildren()) {
            if (type.equals(child.getType())) {
                return true;
            }
        }
        return false;
    }
}
