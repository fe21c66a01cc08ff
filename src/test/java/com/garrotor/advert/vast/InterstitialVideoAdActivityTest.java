package com.garrotor.advert.vast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.garrotor.droid.adwrapper.v2.SplashActivityTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garrotor.advert.InterstitialVideoAd;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveAdSdkLifecycleTest;
import com.garrotor.advert.VerveJob;
import com.garrotor.advert.config.AdRequest2;
import com.garrotor.advert.config.AppKeys;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.stubs.AdvertAdServer;
import com.garrotor.stubs.AdvertConfigServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.Reference;


/**
 * A video interstitial requested from the ad server its base url is set to is shown in the video
 * interstitial activity: the activity puts the player in its VideoAdView and plays the ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialVideoAdActivityTest {

    private AdvertAdServer server;
    private AdvertConfigServer configServer;

    /**
     * Stores the configuration of the given config server, then starts the SDK. The config task
     * holds its loader only weakly, so this holds it until it answers.
     */
    public static void startWithConfigFrom(Application app, AdvertConfigServer configServer) throws Exception {
        AppKeys keys = new AppKeys();
        keys.apiKey = configServer.url();
        final Object[] config = new Object[1];
        ConfigLoader2 loader = new ConfigLoader2();
        loader.execute(app, null, null, 0L, keys, new VerveJob.JobResultListener<AdRequest2, AdRequest2>() {
            @Override public void onSuccess(AdRequest2 response) { config[0] = response; }
            @Override public void onError(AdRequest2 response) { config[0] = response; }
        });
        await(() -> config[0]);
        Reference.reachabilityFence(loader);
        VerveAdSDK.initialize(app, "adsdkexample", 1, null);
        await(VerveAdSDK::instance);
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        if (configServer != null) configServer.stop();
    }

    @Test
    public void vastAdPlaysInInterstitial() throws Exception {
        // The SDK tracks the activities of the process's first Application: start it for this one.
        VerveAdSdkLifecycleTest.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's configuration from its config server turns video interstitials on.
        configServer = new AdvertConfigServer().start();
        startWithConfigFrom(app, configServer);
        server = new AdvertAdServer().start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        final InterstitialVideoAd ad = new InterstitialVideoAd(host);
        ad.setBaseUrl(server.url() + "vast");
        final boolean[] ready = new boolean[1];
        ad.setInterstitialVideoAdListener(new InterstitialVideoAd.InterstitialVideoAdListener() {
            @Override public void onAdReady() { ready[0] = true; }
            @Override public void onAdFailed(int error) { }
            @Override public void onNoAdReturned() { }
            @Override public void onAdClosed() { }
            @Override public void onVideoError() { }
            @Override public void onLeaveApplication() { }
        });
        ad.requestAd();
        assertNotNull("no ad", await(() -> ready[0] ? true : null));
        ad.display();
        Intent intent = shadowOf(host).getNextStartedActivity();

        InterstitialVideoAdActivity activity = (InterstitialVideoAdActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        VideoAdView view = activity.findViewById(R.id.videoAdView);
        PlaybackSource player = await(view::getVideoPlayerController);
        assertNotNull(player);
        assertTrue("the ad plays", await(() -> player.isPlaying() ? true : null) != null);
    }
}
