package com.garrotor.droid.foxwogx.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.garrotor.droid.adwrapper.v2.NotificationRoutingActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * VerveApplication starts the Urban Airship push handler; turning push off in the settings
 * reaches both the app's preference and the push service, and an opened push reaches the app.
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

    /** Opening a push's notification hands its story id to the notification router. */
    @Test
    public void openedPushOpensItsStory() {
        shadowOf(Looper.getMainLooper()).idle();
        VerveApplication.getInstance().getPushHandler().enablePush(true);
        Bundle extras = new Bundle();
        extras.putString("EID", "1006");
        PushManager pushes = UAirship.shared().getPushManager();
        pushes.openNotification(pushes.deliverPush(new PushMessage(extras)));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationRoutingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1006", started.getStringExtra("NotificationRoutingActivity.ArticleId"));
    }
}
