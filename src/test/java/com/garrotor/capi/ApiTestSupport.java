package com.garrotor.capi;

import static org.junit.Assert.assertTrue;

import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.stubs.ContentServer;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Starts the content API stand-in and registers a VerveApi with it; waits for posted callbacks. */
final class ApiTestSupport {

    static final LocaleInfo EN = new LocaleInfo("en-US", "English (US)", 1, null);

    private ApiTestSupport() {
    }

    /** A VerveApi registered for en-US, with its hierarchy loaded. */
    static VerveApi registeredApi() {
        ContentServer.start();
        VerveApi api = new VerveApi(RuntimeEnvironment.getApplication(), "com.garrotor.test", "1.0");
        final AtomicReference<Object> done = new AtomicReference<>();
        api.register(EN, new LocaleListener() {
            @Override public void onRegistered(RegistrationInfo info) { }
            @Override public void onReady() { done.set("ready"); }
            @Override public void onLocales(List<LocaleInfo> localeList) { done.set(localeList); }
            @Override public void onError(ContentError e) { done.set(e); }
        });
        assertTrue("registration: " + await(done), "ready".equals(done.get()));
        return api;
    }

    /** Runs the main looper until the background task has posted its result. */
    static <T> T await(AtomicReference<T> result) {
        try {
            return SplashActivityTest.await(result::get);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
