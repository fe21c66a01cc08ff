package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The in-app browser loads its url in the static link fragment's web view. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BrowserActivityTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void loadsUrl() throws Exception {
        SplashActivityTest.startToNavigation();
        String url = "https://www.news.example/2026/park";
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.createIntent("Park", url, org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
        String loaded = SplashActivityTest.await(() -> {
            WebView web = Views.find(browser.getWindow().getDecorView(), WebView.class);
            return web == null ? null : shadowOf(web).getLastLoadedUrl();
        });
        assertEquals(url, loaded);
    }
}
