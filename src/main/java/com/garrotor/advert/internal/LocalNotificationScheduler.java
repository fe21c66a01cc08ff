package com.garrotor.advert.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garrotor.advert.LocalNotificationReceiver;

import java.util.Date;
import java.util.Random;

/**
 * Helper class to schedule local notification at a later time.
 */
public class LocalNotificationScheduler
{
    /**
     * Schedules a local notification at the given time
     * @param context the context
     * @param text the notification text
     * @param time the time at which the notification is shown
     */
    public static void scheduleNotification(Context context, String text, Date time)
    {
        // The random id serves as both the request code and the notifId extra, so each call
        // normally gets its own PendingIntent instead of replacing an earlier one.
        int id = new Random().nextInt();
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra("notifId", id);
        intent.putExtra("notifText", text);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager!=null)
        {
            // RTC doesn't wake the device. If no AlarmManager is available, nothing is scheduled.
            alarmManager.set(AlarmManager.RTC, time.getTime(), pendingIntent);
        }
    }
}
