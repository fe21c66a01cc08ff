package com.garrotor.droid.foxwogx.pushnotifications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * VerveApplication starts the Urban Airship push handler; turning push off in the settings
 * reaches both the app's preference and the push service.
 */
@RunWith(RobolectricTestRunner.class)
public class UAPushHandlerTest {

    @Test
    public void appStartsPushAndSettingsSwitchItOff() {
        shadowOf(Looper.getMainLooper()).idle();
        PushHandler handler = VerveApplication.getInstance().getPushHandler();
        assertTrue(String.valueOf(handler), handler instanceof UAPushHandler);
        assertTrue(((UAPushHandler) handler).isStarted());

        handler.enablePush(false);
        assertFalse(AppPreferences.getInstance().isPushEnabled());
        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
    }
}
