package com.garrotor.advert;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.garrotor.droid.adwrapper.v2.AdSdkBridge;
import com.garrotor.droid.adwrapper.v2.LegalActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.AdvertAdServer;
import com.garrotor.stubs.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * When the app comes to the foreground with a BaseActivity, VerveApplication (told by the SDK's
 * background listener) requests a splash ad from the ad server its ad API is set to.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SplashAdForegroundTest {
    static { ContentServer.start(); }

    private AdvertAdServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void foregroundRequestsSplashAd() throws Exception {
        VerveApplication app = VerveApplication.getInstance();
        // The SDK tracks the activities of the first Application of the process; each test has a
        // new one, so the SDK starts again for it, as VerveApplication.onCreate starts it.
        for (String name : new String[]{"sInstance", "activityTracker", "sdkStorage", "mode"}) {
            Field field = VerveAdSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        VerveAdSDK.initialize(app);
        SplashActivityTest.await(VerveAdSDK::instance);
        AdSdkBridge.addBackgroundListener(app, 1000);

        AppStateSupport.registered();
        ContentApiManager manager = app.getConfigManager();
        // The content server's preferences turn splash ads on.
        manager.getUserPreferences().putString("splashad_enabled", "true");
        manager.loadCachedContent();
        server = new AdvertAdServer().start();
        // The ad URL as registration gives it: the ad server with the partner keyword as "b".
        manager.getAdApi().setBaseAdUrl(server.url() + "?b=adsdkexample");
        AppPreferences.getInstance().setLastSplashAdTime(0);
        SplashAd.lastView = new WeakReference<>(null);

        LegalActivity top = Robolectric.buildActivity(LegalActivity.class).setup().get();
        Intent splash = SplashActivityTest.await(() -> {
            Intent next = shadowOf(top).getNextStartedActivity();
            return next != null && AdActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertNotNull("no splash ad started", splash);

        Robolectric.buildActivity(AdActivity.class, splash).setup();
        assertNotNull("ad server not asked", SplashActivityTest.await(() -> server.requests().isEmpty() ? null : true));
    }
}
