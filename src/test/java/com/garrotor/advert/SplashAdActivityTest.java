package com.garrotor.advert;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.garrotor.stubs.AdvertAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;

/**
 * The splash delegate shows the splash layout, requests the splash ad and, once the ad page has
 * loaded, puts the ad over the splash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashAdActivityTest {

    private AdvertAdServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void splashAdIsShownWhenReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VerveAdSDK.initialize(app, "adsdkexample", 1, null);
        for (int i = 0; i < 100 && !VerveAdSDK.isOn(app); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        server = new AdvertAdServer().start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VerveAdApi api = new VerveAdApi(host);
        api.setBaseAdUrl(server.url());
        SplashAdView splashView = new SplashAdView(host, api);
        splashView.setAdKeyword("adsdkexample");
        SplashAd.lastView = new WeakReference<>(splashView);

        AdActivity activity = Robolectric.buildActivity(AdActivity.class,
                new SplashAdActivity.IntentBuilder(app).setTimeout(10000).build()).setup().get();
        assertNotNull(activity.findViewById(R.id.splashContainer));

        WebView webView = null;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            webView = splashView.getWebView();
            if (Shadows.shadowOf(webView).getLastLoadDataWithBaseURL() != null) break;
        }
        // The page load is the web engine's part.
        Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, server.url());
        ShadowLooper.idleMainLooper();
        View container = activity.findViewById(R.id.splashContainer);
        assertSame(container, splashView.getParent());
    }
}
