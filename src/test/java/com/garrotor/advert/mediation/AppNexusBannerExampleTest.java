package com.garrotor.advert.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.appnexus.opensdk.MediatedBannerAdViewController;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.TargetingParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The host's part of AppNexus mediation: the adapter is made by its class name and asked for a
 * banner. With the SDK not initialized (off) it reports the mediated SDK as unavailable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppNexusBannerExampleTest {

    @Test
    public void bannerAdapterLoadedByNameReportsSdkOff() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        MediatedBannerAdViewController controller = new MediatedBannerAdViewController();
        Object view = controller.request("com.garrotor.advert.mediation.VWAppNexusCustomEventBanner_Android",
                activity, "partner_keyword", "uid", 320, 50, new TargetingParameters(new ArrayList<>()));
        assertNull(view);
        assertEquals(ResultCode.MEDIATED_SDK_UNAVAILABLE, controller.getFailure());
    }
}
