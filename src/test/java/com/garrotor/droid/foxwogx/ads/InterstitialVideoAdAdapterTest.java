package com.garrotor.droid.foxwogx.ads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.garrotor.droid.adwrapper.v2.SplashActivityTest.await;

import android.app.Activity;

import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.VerveAdSdkLifecycleTest;
import com.garrotor.advert.vast.InterstitialVideoAdActivityTest;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.stubs.AdvertAdServer;
import com.garrotor.stubs.AdvertConfigServer;
import com.garrotor.stubs.ContentServer;
import com.garrotor.stubs.WeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.Map;

/**
 * The video interstitial of a block asks the SDK's VAST host (ads.example, port 80) for an ad
 * for that block.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InterstitialVideoAdAdapterTest {

    @Test
    public void videoAdIsRequestedForTheBlock() throws Exception {
        ContentServer.start();
        SplashActivityTest.startToNavigation();
        VerveAdSdkLifecycleTest.freshProcess();
        AdvertConfigServer configServer = new AdvertConfigServer().start();
        AdvertAdServer server = new AdvertAdServer().start();
        WeatherServer.start(new File("stubs/data/weather"));
        WeatherServer.handOn("/vast", server::handle);
        try {
            // The SDK's configuration from its config server turns video interstitials on.
            InterstitialVideoAdActivityTest.startWithConfigFrom(VerveApplication.getInstance(), configServer);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            DisplayBlock block = VerveApplication.getInstance().getConfigManager().findBlockById(10);

            new InterstitialVideoAdAdapter().loadAd(new MediationListener() {
                @Override public void onAdLoaded(AdNetworkAdapter adapter) { }
                @Override public void onAdFailed() { }
                @Override public void onTrackingReceived(Map<String, String> trackingParams) { }
            }, host, FullscreenAdSize.PHONE, block);
            String request = await(() -> server.requests().isEmpty() ? null : server.requests().get(0));
            assertNotNull("no VAST request", request);
            assertTrue(request, request.contains("db=10"));
        } finally {
            server.stop();
            configServer.stop();
        }
    }
}
