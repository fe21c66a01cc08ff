package com.garrotor.advert;

import static org.junit.Assert.assertNotNull;
import static com.garrotor.droid.adwrapper.v2.SplashActivityTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The host's part of the automatic splash ad: started SplashAdManager opens the splash ad activity
 * when the app comes to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashAdManagerTest {

    @After
    public void stop() {
        SplashAdManager.instance().stop();
    }

    @Test
    public void foregroundOpensSplashAd() throws Exception {
        // The SDK tracks the activities of the process's first Application: start it for this one.
        VerveAdSdkLifecycleTest.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        VerveAdSDK.initialize(app, "adsdkexample", 1, null);
        await(VerveAdSDK::instance);
        SplashAd.lastView = new java.lang.ref.WeakReference<>(null);

        SplashAdManager.instance().start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent splash = await(() -> {
            Intent next = shadowOf(host).getNextStartedActivity();
            return next != null && AdActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertNotNull("no splash ad started", splash);
    }
}
