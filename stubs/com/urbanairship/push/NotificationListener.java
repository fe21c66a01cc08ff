/*
 * Stand-in for the Urban Airship SDK (urbanairship-core 7-9), which no registry here serves. It
 * holds only what the project calls; a push arrives only through PushManager.deliverPush.
 */
package com.urbanairship.push;

/**
 * Hears of the user opening a push notification.
 */
public interface NotificationListener {

    /**
     * @return true when the app has opened what the push points to
     */
    boolean onNotificationOpened(NotificationInfo notificationInfo);
}
