/*
 * Checks that linked libraries report the versions the code expects, as a chain of checkers.
 * verify compares the subclass's expected and actual versions, then hands over to the next
 * checker, so the chain stops at the first mismatch. On a mismatch it builds a message from a
 * string resource, posts a notification to the main thread when notifications are enabled, and
 * throws IllegalArgumentException with the same message.
 */
package com.garrotor.advert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.garrotor.advert.internal.DeviceUtils;

/**
 * Each instance of this class verifies a particular library integration (e.g. IAS).
 * Children implement the name and version methods used by verify(); checkers can be chained with setNext().
 */
abstract class LibraryVersionChecker {

    private LibraryVersionChecker nextChecker;

    void setNext(LibraryVersionChecker nextChecker) {
        this.nextChecker = nextChecker;
    }

    /**
     * Calls equals on the expected value, so a null actual version counts as a mismatch while a
     * null expected version throws NullPointerException.
     */
    void verify(final Context context) throws Exception {
        if (!getExpectedVersion().equals(getActualVersion())) {

            final String errorMessage = context.getString(R.string.other_unexpected_library_version, getLibraryName(), getExpectedVersion());

            if (DeviceUtils.areNotificationsEnabled(context)) {
                // The notification is posted rather than shown inline, so it is built on the main
                // thread after verify has already thrown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showVersionNotification(context, errorMessage);
                    }
                });
            }

            throw new IllegalArgumentException(errorMessage);
        }
        LibraryVersionChecker next = nextChecker;
        if (next != null) {
            next.verify(context);
        }
    }

    private void showVersionNotification(Context context, String error) {
        final NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The channel is ensured before building because the builder refers to the channel
            // only by its id string.
            DeviceUtils.ensureNotificationChannel(context, notificationManager);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                    "verve_adsdk_channel_id")
                    .setContentTitle(context.getString(R.string.other_verve_ad_sdk_integration))
                    .setContentText(error)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(error));
            builder.setSmallIcon(R.drawable.verve_ad_sdk_icon);
            builder
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://adsdk.example/wiki/Getting-Started")),
                            PendingIntent.FLAG_UPDATE_CURRENT));

            Notification notification = builder.build();
            DeviceUtils.applyNotificationDefaults(context, notification);

            // A fixed id means a later mismatch replaces this notification instead of adding a
            // second one.
            notificationManager.notify(866998, notification);
        }
    }

    abstract String getLibraryName();

    abstract String getExpectedVersion();

    abstract String getActualVersion();
}
