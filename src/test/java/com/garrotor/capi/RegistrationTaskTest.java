package com.garrotor.capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationTaskTest {

    @Test
    public void withoutLocaleTheLocalesAreListed() {
        ContentServer.start();
        VerveApi api = new VerveApi(RuntimeEnvironment.getApplication(), "com.garrotor.test", "1.0");
        final AtomicReference<Object> result = new AtomicReference<>();
        api.register(new LocaleListener() {
            @Override public void onRegistered(RegistrationInfo info) { }
            @Override public void onReady() { result.set("ready"); }
            @Override public void onLocales(List<LocaleInfo> localeList) { result.set(localeList); }
            @Override public void onError(ContentError e) { result.set(e); }
        });
        Object locales = ApiTestSupport.await(result);
        assertTrue(String.valueOf(locales), locales instanceof List);
        assertEquals(2, ((List<?>) locales).size());
        assertEquals("Español (US)", ((List<?>) locales).get(1).toString());
        assertNull(api.getLocale());
    }

    @Test
    public void registrationLoadsAndCachesTheHierarchy() {
        VerveApi api = ApiTestSupport.registeredApi();
        assertTrue(api.isRegistered());
        assertEquals("en-US", api.getLocale().getKey());

        final AtomicReference<DisplayBlock> root = new AtomicReference<>();
        api.loadHierarchy(new BlockListener() {
            @Override public void onDisplayBlock(DisplayBlock block) { root.set(block); }
            @Override public void onItem(ContentError item) { }
        });
        DisplayBlock home = ApiTestSupport.await(root);
        assertEquals(1, home.getId());
        assertEquals(8, home.getChildren().size());
        assertEquals("Top Stories", home.getChildren().get(0).getName());
        assertEquals(2, home.getChildren().get(2).getHighlightPosition());
    }

    @Test
    public void aServerErrorTextStaysWithItsOwnError() {
        ContentServer.start();
        VerveApi api = new VerveApi(RuntimeEnvironment.getApplication(), "com.garrotor.test", "1.0");
        final AtomicReference<Object> result = new AtomicReference<>();
        api.register(new LocaleInfo("xx-XX", "Nowhere", 1, null), new LocaleListener() {
            @Override public void onRegistered(RegistrationInfo info) { }
            @Override public void onReady() { result.set("ready"); }
            @Override public void onLocales(List<LocaleInfo> localeList) { result.set(localeList); }
            @Override public void onError(ContentError e) { result.set(e); }
        });
        ContentError refused = (ContentError) ApiTestSupport.await(result);
        assertEquals("Unknown locale xx-XX", VerveUtils.getLocalizedResourceString(refused, RuntimeEnvironment.getApplication()));
        ContentError later = new ContentError(ContentError.ErrorType.RegistrationError);
        assertEquals("Registration error. Please check your network connection and try again later.",
                VerveUtils.getLocalizedResourceString(later, RuntimeEnvironment.getApplication()));
    }
}
