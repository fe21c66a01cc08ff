package com.garrotor.advert.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.appnexus.opensdk.MediatedBannerAdViewController;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.TargetingParameters;
import com.garrotor.advert.AdView;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveAdSdkLifecycleTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The host's part of AppNexus mediation: the adapter is made by its class name and asked for a
 * banner; it builds the SDK's ad view and refuses a size it does not support.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppNexusBannerExampleTest {

    @Test
    public void bannerAdapterLoadedByNameBuildsAdView() throws Exception {
        VerveAdSdkLifecycleTest.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        VerveAdSDK.initialize(app, "adsdkexample", 1, null);
        for (int i = 0; i < 100 && !VerveAdSDK.isOn(app); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediatedBannerAdViewController controller = new MediatedBannerAdViewController();
        Object view = controller.request("com.garrotor.advert.mediation.VWAppNexusCustomEventBanner_Android",
                activity, "adsdkexample", "uid", 123, 45, new TargetingParameters(new ArrayList<>()));
        assertTrue(view instanceof AdView);
        assertEquals(ResultCode.INVALID_REQUEST, controller.getFailure());
    }

    @Test
    public void interstitialClosedAfterDestroyIsIgnored() {
        VWAppNexusCustomEventInterstitial_Android adapter = new VWAppNexusCustomEventInterstitial_Android();
        adapter.destroy();
        adapter.onAdClosed();
    }
}
