package com.garrotor.droid.foxwogx.v2;

import static org.junit.Assert.assertTrue;

import com.garrotor.capi.BlockListener;
import com.garrotor.capi.ContentError;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.LocaleInfo;
import com.garrotor.capi.LocaleListener;
import com.garrotor.capi.RegistrationInfo;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registers the app with the content API stand-in and loads the hierarchy, as the splash screen
 * does, so that the app's activities stay up. The test class starts ContentServer in a static
 * initializer (before the application's first connection) and runs with ConscryptMode OFF (the JDK
 * server of the stand-in fails on Conscrypt's EC parameters).
 */
public final class AppStateSupport {
    private AppStateSupport() {
    }

    /**
     * Play services reads the manifest's com.google.android.gms.version once per JVM (internal.zzag
     * in play-services-basement 18.1.0). An ad SDK thread of an earlier test class may read it while
     * Robolectric resets the application, caching "missing": make the next check read it again.
     */
    public static void rereadPlayServicesManifest() throws ReflectiveOperationException {
        java.lang.reflect.Field read = Class.forName("com.google.android.gms.common.internal.zzag").getDeclaredField("zzb");
        read.setAccessible(true);
        read.setBoolean(null, false);
    }

    public static DisplayBlock registered() throws InterruptedException {
        return registered(new LocaleInfo("en-US", "English (US)", 1, null));
    }

    /** The same for one of the stand-in's locales. */
    public static DisplayBlock registered(LocaleInfo locale) throws InterruptedException {
        ContentApiManager manager = VerveApplication.getInstance().getConfigManager();
        final AtomicReference<Object> ready = new AtomicReference<>();
        manager.registerLocale(locale, new LocaleListener() {
            @Override public void onRegistered(RegistrationInfo info) { }
            @Override public void onReady() { ready.set("ready"); }
            @Override public void onLocales(List<LocaleInfo> localeList) { ready.set(localeList); }
            @Override public void onError(ContentError e) { ready.set(e); }
        });
        SplashActivityTest.await(ready::get);
        assertTrue("registration: " + ready.get(), "ready".equals(ready.get()));
        final AtomicReference<Object> root = new AtomicReference<>();
        manager.loadHierarchy(new BlockListener() {
            @Override public void onDisplayBlock(DisplayBlock block) { root.set(block); }
            @Override public void onItem(ContentError item) { root.set(item); }
        });
        SplashActivityTest.await(root::get);
        assertTrue("hierarchy: " + root.get(), root.get() instanceof DisplayBlock);
        return (DisplayBlock) root.get();
    }

    /** The app's event log from the last line holding marker on, once that part holds expected (or after 10 s). */
    public static String eventLog(String marker, String expected) throws InterruptedException {
        AppLogger logger = VerveApplication.getInstance().getLogger();
        String text = "";
        for (int i = 0; i < 250 && !text.contains(expected); i++) {
            logger.flushLog();
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
            logger.getLock().readLock().lock();
            try {
                text = new String(Files.readAllBytes(logger.getLogFile().toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                text = "";
            } finally {
                logger.getLock().readLock().unlock();
            }
            text = text.contains(marker) ? text.substring(text.lastIndexOf(marker)) : "";
        }
        return text;
    }

}
