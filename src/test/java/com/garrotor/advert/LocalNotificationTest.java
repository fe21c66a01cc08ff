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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

    @Test
    public void bootSchedulesTheNotificationsAfterAMalformedOne() {
        Application app = RuntimeEnvironment.getApplication();
        String when = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() + 3600000L));
        VerveAdSDK.al33zq(app).getApiSettings(app).edit(app).setAdNotifications("{\"notifications\":["
                + "{\"notifText\":\"No date\"},{\"notifText\":\"Sale ends soon\",\"notifDate\":\"" + when + "\"}]}").commit();

        new LocalNotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(Shadows.shadowOf(alarmManager).getNextScheduledAlarm());
    }
}
