package com.garrotor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.garrotor.advert.internal.ClassNames;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.stubs.AdvertAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * An interstitial is requested from the ad server, becomes ready when its page has loaded, and
 * display() opens the fullscreen ad activity with the interstitial delegate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialAdTest {

    private AdvertAdServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static void waitFor(boolean[] flag) throws InterruptedException {
        SplashActivityTest.await(() -> flag[0] ? flag : null);
    }

    @Test
    public void requestedInterstitialIsDisplayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VerveAdSDK.initialize(app, "adsdkexample", 1, null);
        SplashActivityTest.await(() -> VerveAdSDK.isOn(app) ? app : null);
        server = new AdvertAdServer().start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerveAdApi api = new VerveAdApi(activity);
        api.setBaseAdUrl(server.url());

        InterstitialAd interstitial = new InterstitialAd(activity, api);
        final boolean[] ready = new boolean[1];
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            @Override public void onAdReady() { ready[0] = true; }
            @Override public void onAdFailed(AdError error) { }
            @Override public void onNoAdReturned() { }
            @Override public void onAdClosed() { }
        });
        AdRequest request = new AdRequest();
        request.setCategory(Category.NEWS_AND_INFORMATION);
        interstitial.requestAd(request);

        // The page load is the web engine's part: report it finished once the ad HTML is loaded.
        InterstitialAdView view = SplashActivityTest.await(() -> {
            InterstitialAdView current = InterstitialAd.currentAdRef != null ? InterstitialAd.currentAdRef.get() : null;
            return current != null && current.getWebView() != null
                    && Shadows.shadowOf(current.getWebView()).getLastLoadDataWithBaseURL() != null ? current : null;
        });
        assertNotNull(view);
        WebView webView = view.getWebView();
        assertTrue(Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Stand-in ad"));
        Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, server.url());
        waitFor(ready);
        assertTrue(ready[0]);
        assertTrue(interstitial.isAdReady());

        interstitial.display();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenAdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ClassNames.interstitialName, started.getStringExtra("adActivityClassName"));
    }

    @Test
    public void trackingBeaconTakesAnEncodedBaseUrlParameter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerveAdApi api = new VerveAdApi(activity);
        api.setBaseAdUrl("http://localhost:9/ads?kw=US%24");
        api.sendTrackingBeacon("http://localhost:9/track?kw=none", new AdRequest(), FullscreenAdSize.PHONE);
    }
}
