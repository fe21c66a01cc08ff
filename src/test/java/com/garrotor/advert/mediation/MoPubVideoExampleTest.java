package com.garrotor.advert.mediation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.garrotor.advert.VerveAdSDK;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host's part of MoPub mediation: the video interstitial event is made by its class name; without
 * the server extras of its line item it reports a configuration error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoPubVideoExampleTest {

    @Test
    public void eventLoadedByNameNeedsServerExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VerveAdSDK.initialize(app, "adsdkexample", 1, null);
        for (int i = 0; i < 100 && !VerveAdSDK.isOn(app); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<MoPubErrorCode> failures = new ArrayList<>();
        CustomEventInterstitial.load("com.garrotor.advert.mediation.VWMoPubCustomEventVideoInterstitial_Android",
                activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
                    @Override public void onInterstitialLoaded() { }
                    @Override public void onInterstitialFailed(MoPubErrorCode errorCode) { failures.add(errorCode); }
                    @Override public void onInterstitialShown() { }
                    @Override public void onInterstitialDismissed() { }
                    @Override public void onLeaveApplication() { }
                }, new HashMap<String, Object>(), null);
        assertEquals(1, failures.size());
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, failures.get(0));
    }
}
