package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.garrotor.droid.core.R;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.TimeZone;

/**
 * The live stream: the main shell loads the stand-in's item (an iframe stream with a day part
 * today in GMT); a tap on the button in another screen opens LiveStreamingActivity, which shows
 * the stream's embedding HTML.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LiveStreamingActivityTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void buttonOpensTheStreamPage() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            BrowserActivity browser = browserWithTheStream();
            View button = browser.findViewById(R.id.liveStreamButton);
            assertEquals(View.VISIBLE, ((View) button.getParent()).getVisibility());
            Rect hit = new Rect();
            button.getHitRect(hit);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, hit.right - 1, hit.top, 0));
            }
            Intent next = shadowOf(browser).getNextStartedActivity();
            assertEquals(LiveStreamingActivity.class.getName(), next.getComponent().getClassName());

            LiveStreamingActivity live = Robolectric.buildActivity(LiveStreamingActivity.class, next).setup().get();
            String loaded = SplashActivityTest.await(() -> {
                WebView web = Views.find(live.getWindow().getDecorView(), WebView.class);
                return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
            });
            assertTrue(loaded, loaded.contains("<iframe src=\"https://live.api-provider.example/stream/en-US.html\""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A gesture that a parent takes over (the button's touch is cancelled) opens nothing. */
    @Test
    public void cancelledTouchOpensNothing() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            BrowserActivity browser = browserWithTheStream();
            View button = browser.findViewById(R.id.liveStreamButton);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
                button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, button.getWidth() - 1, 0, 0));
            }
            assertNull(shadowOf(browser).getNextStartedActivity());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The shell loads the live stream item; then a story page in the browser shows its button. */
    private static BrowserActivity browserWithTheStream() throws Exception {
        Robolectric.buildActivity(NavigationActivity.class, SplashActivityTest.startToNavigation()).setup();
        SplashActivityTest.await(() -> VerveApplication.getInstance().getConfigManager().getLiveStreamingItem());
        return Robolectric.buildActivity(BrowserActivity.class, BrowserActivity.createIntent("Park",
                "https://www.news.example/2026/park", RuntimeEnvironment.getApplication())).setup().get();
    }
}
