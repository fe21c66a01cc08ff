package com.garrotor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrotor.advert.internal.LocalNotificationScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

/**
 * An ad's local notification is scheduled as an alarm whose broadcast posts the notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalNotificationTest {

    @Test
    public void scheduledAlarmPostsTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        Date when = new Date(System.currentTimeMillis() + 60000L);
        LocalNotificationScheduler.scheduleNotification(app, "Sale ends soon", when);

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(when.getTime(), alarm.getTriggerAtMs());

        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        new LocalNotificationReceiver().onReceive(app, fired);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Sale ends soon", Shadows.shadowOf(posted).getContentText().toString());
    }
}
