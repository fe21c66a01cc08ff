package com.garrotor.droid.foxwogx.v2.integration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;

/**
 * Facebook app events: the content stand-in sends facebook_event_logging on, so the app's start
 * initializes the Facebook SDK, and a screen's resume and pause activate and deactivate app events.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SdkInitializerTest {
    static {
        ContentServer.start();
    }

    @Test
    public void startInitializesFacebookAndScreensReportActivation() throws Exception {
        // The SDK's state is static: clear what an earlier start in this JVM left.
        Field initialized = stateOf(FacebookSdk.class, "initialized");
        initialized.setBoolean(null, false);
        Intent next = SplashActivityTest.startToNavigation();
        assertTrue(FacebookSdk.isInitialized());

        Field activated = stateOf(AppEventsLogger.class, "activated");
        activated.setBoolean(null, false);
        ActivityController<NavigationActivity> navigation = Robolectric.buildActivity(NavigationActivity.class, next).setup();
        assertNotNull(SplashActivityTest.await(() -> get(activated) ? Boolean.TRUE : null));
        navigation.pause();
        assertFalse(get(activated));
    }

    private static Field stateOf(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static boolean get(Field field) {
        try {
            return field.getBoolean(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
