package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrotor.advert.AdActivity;
import com.garrotor.advert.SplashAd;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveAdSdkLifecycleTest;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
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
    private String adUrl;

    /** The content manager outlives the test: splash ads off again and its ad URL back. */
    @After
    public void stop() {
        if (server != null) server.stop();
        ContentApiManager manager = VerveApplication.getInstance().getConfigManager();
        manager.getUserPreferences().putString("splashad_enabled", null);
        manager.loadCachedContent();
        manager.getAdApi().setBaseAdUrl(adUrl);
    }

    @Test
    public void foregroundRequestsSplashAd() throws Exception {
        VerveApplication app = VerveApplication.getInstance();
        // The app's first start: registered, content loaded.
        SplashActivityTest.startToNavigation();
        // The SDK tracks the activities of the first Application of the process; each test has a
        // new one, so the SDK starts again for it, as VerveApplication.onCreate starts it.
        VerveAdSdkLifecycleTest.freshProcess();
        VerveAdSDK.initialize(app);
        SplashActivityTest.await(VerveAdSDK::instance);
        AdSdkBridge.addBackgroundListener(app, 1000);

        ContentApiManager manager = app.getConfigManager();
        // The content server's preferences turn splash ads on.
        manager.getUserPreferences().putString("splashad_enabled", "true");
        manager.loadCachedContent();
        server = new AdvertAdServer().start();
        adUrl = manager.getAdApi().getBaseAdUrl();
        // The ad URL as registration gives it: the ad server with the partner keyword as "b".
        manager.getAdApi().setBaseAdUrl(server.url() + "?b=adsdkexample");
        AppPreferences.getInstance().setLastSplashAdTime(0);
        // No splash view of an earlier test is reused.
        Field lastView = SplashAd.class.getDeclaredField("lastView");
        lastView.setAccessible(true);
        lastView.set(null, new WeakReference<>(null));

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
