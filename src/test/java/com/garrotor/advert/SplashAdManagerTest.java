package com.garrotor.advert;

import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.Supplier;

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

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        T result = null;
        for (int i = 0; i < 200 && (result = value.get()) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return result;
    }

    @Test
    public void foregroundOpensSplashAd() throws Exception {
        // The SDK tracks the activities of the process's first Application: start it for this one.
        for (String name : new String[]{"sInstance", "activityTracker", "sdkStorage", "mode"}) {
            Field field = VerveAdSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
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
