package com.admob;

import static com.belrivia.TestAds.await;
import static com.belrivia.TestAds.recorder;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belrivia.ad.module.AdModule;
import com.belrivia.internal.api.VerveContext;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServerStub;

/**
 * Does the Google Mobile Ads host's part for the three custom events: creates each one as the
 * mediation configuration would name it, requests, shows, and prints the listener calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdMobHostExampleTest {

    /** The host creates a custom event from the class name in its mediation configuration. */
    private static Object newByName(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    @Test
    public void hostRequestsAndShowsEachCustomEvent() throws Exception {
        AdServerStub server = new AdServerStub();
        new AdModule().attach(new VerveContext(server.manifest()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new CopyOnWriteArrayList<>();
        String parameter = "{\"appID\":\"app-5\",\"zone\":\"admob-%s\"}";

        CustomEventBanner banner = (CustomEventBanner) newByName("com.admob.VerveEventBanner");
        banner.requestBannerAd(activity, recorder(CustomEventBannerListener.class, calls),
                String.format(parameter, "banner"), AdSize.BANNER, null, null);
        await(() -> calls.contains("onAdLoaded BannerAdView"));

        CustomEventInterstitial interstitial = (CustomEventInterstitial) newByName("com.admob.VerveEventInterstitial");
        interstitial.requestInterstitialAd(activity, recorder(CustomEventInterstitialListener.class, calls),
                String.format(parameter, "interstitial"), null, null);
        await(() -> calls.contains("onAdLoaded"));
        interstitial.showInterstitial();
        await(() -> calls.contains("onAdOpened"));

        MediationRewardedVideoAdAdapter reward = (MediationRewardedVideoAdAdapter) newByName("com.admob.VerveEventReward");
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", String.format(parameter, "reward"));
        reward.initialize(activity, null, "user", recorder(MediationRewardedVideoAdListener.class, calls), serverParameters, null);
        await(() -> calls.contains("onAdLoaded VerveEventReward"));
        reward.showVideo();
        await(() -> calls.contains("onAdOpened VerveEventReward"));

        assertEquals(List.of("onAdLoaded BannerAdView", "onAdLoaded", "onAdOpened",
                "onAdLoaded VerveEventReward", "onAdOpened VerveEventReward"), calls);
        server.stop();
    }

    @Test
    public void bannerWithoutAZoneTellsTheHostItFailed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new CopyOnWriteArrayList<>();

        CustomEventBanner banner = (CustomEventBanner) newByName("com.admob.VerveEventBanner");
        banner.requestBannerAd(activity, recorder(CustomEventBannerListener.class, calls),
                "{\"appID\":\"app-5\"}", AdSize.BANNER, null, null);

        assertEquals(List.of("onAdFailedToLoad Integer"), calls);
    }
}
