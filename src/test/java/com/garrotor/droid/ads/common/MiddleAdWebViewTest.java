package com.garrotor.droid.ads.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-article ad: its view sits in the story's scrolled content at the slot the page reports,
 * and it is requested once the reader scrolls the slot into view.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MiddleAdWebViewTest {
    static { ContentServer.start(); }

    private static final String SLOT = "{\"top\":1500,\"bottom\":1750,\"left\":0,\"right\":320}";

    private final List<Integer> requested = new ArrayList<>();
    private DetailsScrollView scroll;

    /** A story in a scroll view whose middle-ad requests go to requested. */
    private MiddleAdWebView story() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        scroll = new DetailsScrollView(activity);
        RelativeLayout story = new RelativeLayout(activity);
        MiddleAdWebView web = new MiddleAdWebView(activity);
        story.addView(web, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3000));
        scroll.addView(story);
        web.initBridge(100, 250);
        web.initMiddleAd(activity, story, requested::add);
        web.setMiddleAdHandlerScrollListener(scroll);
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();
        return web;
    }

    private void scrollTo(int y) {
        scroll.scrollTo(0, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adFollowsTheStoryAndIsRequestedWhenScrolledTo() {
        MiddleAdWebView web = story();

        // The page's script reports the slot (CSS pixels; density 1 here).
        web.getMiddleAdHandler().onImageSizeKnown(SLOT);
        shadowOf(Looper.getMainLooper()).idle();
        View ad = (View) web.getMiddleMraidAd().getParent();
        assertEquals(1500 + 100 - 250, ad.getY(), 0);
        assertTrue(requested.isEmpty());

        scrollTo(1200);
        assertEquals(List.of(0), requested);
    }

    /** Back on a story whose slot was scrolled away, the ad waits until the slot shows again. */
    @Test
    public void adScrolledAwayIsRequestedOnlyWhenBackInView() {
        MiddleAdWebView web = story();
        web.getMiddleAdHandler().onImageSizeKnown(SLOT);
        shadowOf(Looper.getMainLooper()).idle();
        scrollTo(1200);
        scrollTo(0);

        web.notifyAdVisible();
        assertEquals(List.of(0), requested);
        scrollTo(1200);
        assertEquals(List.of(0, 0), requested);
    }

    /** The slot report of a story closed before it arrived is let go. */
    @Test
    public void slotReportAfterTheStoryClosesIsIgnored() {
        MiddleAdWebView web = story();
        scrollTo(1200);

        web.getMiddleAdHandler().onImageSizeKnown(SLOT);
        web.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requested.isEmpty());
    }
}
