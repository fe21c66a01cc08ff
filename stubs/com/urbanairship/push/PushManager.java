/*
 * Stand-in for the Urban Airship SDK (urbanairship-core 7-9), which no registry here serves. It
 * holds only what the project calls; a push arrives only through deliverPush.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The device's push settings: notifications on or off, sound, vibration and tags. A delivered push
 * shows as a notification of the app while notifications are on; opening it tells the listener.
 */
public class PushManager {

    private boolean userNotificationsEnabled;
    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;
    private Set<String> tags = new HashSet<>();
    private NotificationListener notificationListener;
    private final Map<Integer, PushMessage> posted = new HashMap<>();
    private int lastId;

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<>(tags);
    }

    public Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    /**
     * Posts the push as a notification, unless the user turned notifications off.
     *
     * @return the notification's id, or -1 when none is shown
     */
    public int deliverPush(PushMessage message) {
        if (!userNotificationsEnabled) {
            return -1;
        }
        Context context = UAirship.getApplicationContext();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("com.urbanairship.default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        int id = ++lastId;
        manager.notify(id, new Notification.Builder(context, "com.urbanairship.default")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message.getAlert())
                .build());
        posted.put(id, message);
        return id;
    }

    /**
     * The user opens a posted notification: it goes, and the listener hears of its push.
     */
    public void openNotification(int id) {
        PushMessage message = posted.remove(id);
        if (message != null) {
            UAirship.getApplicationContext().getSystemService(NotificationManager.class).cancel(id);
            if (notificationListener != null) {
                notificationListener.onNotificationOpened(new NotificationInfo(message));
            }
        }
    }
}
