package com.garrotor.droid.foxwogx.v2.creativepreview;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.garrotor.advert.VerveAdApi;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.AdvertAdServer;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The banner button asks the ad server for the creative whose id was typed in. */
@RunWith(RobolectricTestRunner.class)
public class CreativePreviewActivityTest {
    static {
        ContentServer.start();
    }

    @Test
    public void theBannerRequestNamesTheCreative() throws Exception {
        AppStateSupport.registered();
        // The ad SDK registers its activity tracker once per process, here on the first test's
        // application: on this one it must see the activity resumed, or the banner stays paused.
        Field tracker = VerveAdSDK.class.getDeclaredField("activityTracker");
        tracker.setAccessible(true);
        Application app = RuntimeEnvironment.getApplication();
        app.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) tracker.get(null));
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) tracker.get(null));
        AdvertAdServer server = new AdvertAdServer().start();
        VerveAdApi api = VerveApplication.getInstance().getConfigManager().getAdApi();
        String base = api.getBaseAdUrl();
        try {
            // The ad base URL with its publisher keyword, as a registration's "baseurl" gives it.
            api.setBaseAdUrl(server.url() + "?b=news");
            CreativePreviewActivity preview = Robolectric.buildActivity(CreativePreviewActivity.class).setup().get();
            ((EditText) preview.findViewById(R.id.creative_preview_creative_id_input)).setText("4711");
            preview.findViewById(R.id.creative_preview_banner_button).performClick();
            String request = SplashActivityTest.await(() -> server.requests().isEmpty() ? null : server.requests().get(0));
            assertTrue(request, request.contains("ctg=4711") && request.contains("nwk=54"));
        } finally {
            api.setBaseAdUrl(base);
            server.stop();
        }
    }
}
