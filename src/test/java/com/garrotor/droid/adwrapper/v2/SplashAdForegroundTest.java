package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garrotor.advert.AdActivity;
import com.garrotor.advert.SplashAd;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveAdSdkLifecycleTest;
import com.garrotor.droid.core.R;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Splash ads from the ad server the ad API is set to: SplashActivity shows one at the start before
 * it opens navigation; when the app comes to the foreground with a BaseActivity, VerveApplication
 * (told by the SDK's background listener) shows one over it.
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
    public void startShowsSplashAd() throws Exception {
        SplashActivityTest.startToNavigation();
        splashAdsOn();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull("no splash ad shown", shown(splash));
        // Navigation follows once the ad's display time is over.
        ShadowLooper.idleMainLooper(VerveApplication.getInstance().getConfigManager().getSplashDuration(), TimeUnit.MILLISECONDS);
        assertEquals(NavigationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void foregroundShowsSplashAd() throws Exception {
        VerveApplication app = VerveApplication.getInstance();
        // The app's first start: registered, content loaded.
        SplashActivityTest.startToNavigation();
        // The SDK tracks the activities of the first Application of the process; each test has a
        // new one, so the SDK starts again for it, as VerveApplication.onCreate starts it.
        VerveAdSdkLifecycleTest.freshProcess();
        VerveAdSDK.initialize(app);
        SplashActivityTest.await(VerveAdSDK::instance);
        AdSdkBridge.addBackgroundListener(app, 1000);
        splashAdsOn();
        // No splash view of an earlier test is reused.
        Field lastView = SplashAd.class.getDeclaredField("lastView");
        lastView.setAccessible(true);
        lastView.set(null, new WeakReference<>(null));

        LegalActivity top = Robolectric.buildActivity(LegalActivity.class).setup().get();
        // The SDK hands the splash view to the activity only through that weak reference, so the
        // view is held here from the moment it is made until the activity has it.
        Object view = null;
        Intent splash = null;
        for (long end = System.currentTimeMillis() + 20000; splash == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            view = ((WeakReference<?>) lastView.get(null)).get();
            Intent next = shadowOf(top).getNextStartedActivity();
            splash = next != null && AdActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }
        assertNotNull("no splash ad started", splash);

        // Frames follow the clock, so the progress bar does not run it past the ad's display time.
        ShadowChoreographer.setPaused(true);
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, splash).setup().get();
        Reference.reachabilityFence(view);
        assertNotNull("no splash ad shown; ad server asked: " + server.requests(), shown(activity));
    }

    /** The content server's preferences turn splash ads on; the ad URL is a local ad server's. */
    private void splashAdsOn() throws Exception {
        ContentApiManager manager = VerveApplication.getInstance().getConfigManager();
        manager.getUserPreferences().putString("splashad_enabled", "true");
        manager.loadCachedContent();
        server = new AdvertAdServer().start();
        adUrl = manager.getAdApi().getBaseAdUrl();
        // The ad URL as registration gives it: the ad server with the partner keyword as "b".
        manager.getAdApi().setBaseAdUrl(server.url() + "?b=adsdkexample");
        AppPreferences.getInstance().setLastSplashAdTime(0);
    }

    /** The splash ad view once it is on screen; the clock runs on in steps meanwhile. */
    private static View shown(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            View view = activity.findViewById(R.id.splash_ad_view);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }
}
