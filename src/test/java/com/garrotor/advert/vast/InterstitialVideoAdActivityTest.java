package com.garrotor.advert.vast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garrotor.advert.AdConfig;
import com.garrotor.advert.AdResponseListener;
import com.garrotor.advert.Category;
import com.garrotor.advert.R;
import com.garrotor.stubs.AdvertAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A VAST ad from the ad server is shown in the video interstitial: the activity puts the player in
 * its VideoAdView and starts playback of the ad's media file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialVideoAdActivityTest {

    private AdvertAdServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void vastAdPlaysInInterstitial() throws Exception {
        server = new AdvertAdServer().start();
        VastFetchTask.Overrides overrides = new VastFetchTask.Overrides();
        overrides.url = server.url() + "vast";
        final AdConfig[] result = new AdConfig[1];
        VideoAdRequest request = new VideoAdRequest();
        request.setPartnerKeyword("adsdkexample");
        request.setCategory(Category.NEWS_AND_INFORMATION);
        new VastFetchTask(RuntimeEnvironment.getApplication(), overrides, new AdResponseListener() {
            @Override
            public void onAdResponse(AdConfig adConfig) {
                result[0] = adConfig;
            }
        }).execute(request);
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        VideoAd ad = result[0].getVideoAd();
        assertNotNull(ad.getMediaFile());

        InterstitialVideoAdActivity activity = Robolectric.buildActivity(InterstitialVideoAdActivity.class,
                InterstitialVideoAdActivity.createIntent(RuntimeEnvironment.getApplication(), ad, false)).setup().get();
        ShadowLooper.idleMainLooper();
        VideoAdView view = activity.findViewById(R.id.videoAdView);
        PlaybackSource player = view.getVideoPlayerController();
        assertNotNull(player);
        for (int i = 0; i < 40 && !player.isPlaying(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the ad plays", player.isPlaying());
    }
}
