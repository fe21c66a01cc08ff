/*
 * Handles two kinds of broadcast. After boot, it rebuilds local notifications from the JSON stored
 * in the API settings and schedules those whose date is still in the future. Any other broadcast
 * shows one notification with the "notifText" extra as its text and the "notifId" extra as its id.
 * The notification is titled with the app label and opens the app when tapped.
 */
package com.garrotor.advert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.settings.ApiSettings;
import com.garrotor.advert.settings.ServiceLocator;

import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * Expects {"notifications":[{"notifText":…,"notifDate":…}]}, with notifDate parsed by
     * DeviceUtils.parseHttpDate. Returns early if there is no service locator or nothing is
     * stored.
     */
    private void scheduleBootNotifications(final Context context) {
        final ServiceLocator serviceLocator = VerveAdSDK.al33zq(context);
        if (serviceLocator == null) {
            return;
        }

        final ApiSettings apiSettings = serviceLocator.getApiSettings(context);
        if (!apiSettings.hasAdNotifications()) {
            return;
        }
        final String notifications = apiSettings.getAdNotifications();
        try {
            // Captured once, so every item is compared against the same instant.
            final Date today = new Date();
            final JSONObject json = new JSONObject(notifications);
            final JSONArray notificationsJson = json.getJSONArray("notifications");

            for (int i = 0; i < notificationsJson.length(); i++) {
                try {
                    final JSONObject notificationItem = notificationsJson.getJSONObject(i);
                    final String notifText = notificationItem.getString("notifText");
                    final Date notifDate = DeviceUtils.parseHttpDate(notificationItem.getString("notifDate"));
                    // Past and unparseable dates are skipped. A malformed item is logged and
                    // skipped, so items after it are still persisted.
                    if (notifDate != null && notifDate.getTime() > today.getTime()) {
                        DeviceUtils.scheduleLocalNotification(context, notifText, notifDate);
                    }
                } catch (final Exception e) {
                    Log.w("LocalNotificationReceiver", "Skipping malformed notification item " + i, e);
                }
            }
        } catch (final Exception e) {
            // Reached when the stored string is not valid JSON or has no "notifications" array,
            // and then nothing is scheduled.
            Log.w("LocalNotificationReceiver", "Could not read stored notifications", e);
        }

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only the boot action reschedules. Every other action is treated as a request to show a
        // notification.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            scheduleBootNotifications(context);
        } else {
            // A missing "notifId" arrives as 0, which showNotification replaces with a random id.
            showNotification(context, intent.getStringExtra("notifText"), intent.getIntExtra("notifId", 0));
        }

    }

    /**
     * Show the notification using the notification manager.
     */
    private void showNotification(final Context context, final String notifText, final int notifId) {

        // The app label resource is used as the title, so without it, or without text, nothing is
        // shown.
        if (notifText != null && context.getApplicationInfo().labelRes > 0) {

            // Build the notification
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }

            DeviceUtils.ensureNotificationChannel(context, notificationManager);

            // DEFAULT_ALL applies the default sound, vibration and lights, and auto-cancel
            // dismisses the notification when it is tapped.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"verve_adsdk_channel_id").setContentTitle(context.getString(context.getApplicationInfo().labelRes)).setContentText(notifText).setSmallIcon(R.drawable.verve_ad_sdk_icon).setDefaults(NotificationCompat.DEFAULT_ALL).setAutoCancel(true);

            // The app's launch intent (or an intent limited to this package) with
            // FLAG_ACTIVITY_NEW_TASK, since it is started outside an activity.
            final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            final Intent intent = launchIntent != null ? launchIntent : new Intent().setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Newer Android versions require a mutability flag on PendingIntents, so
            // FLAG_IMMUTABLE is set.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            final Notification notification = builder.build();
            // Id 0 is replaced by a random int, so notifications sent without an id do not replace
            // one another.
            notificationManager.notify(notifId == 0 ? new Random().nextInt() : notifId, notification);
        }
    }

}
