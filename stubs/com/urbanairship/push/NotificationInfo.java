/*
 * Stand-in for the Urban Airship SDK (urbanairship-core 7-9), which no registry here serves. It
 * holds only what the project calls; a push arrives only through PushManager.deliverPush.
 */
package com.urbanairship.push;

/**
 * A posted push notification.
 */
public class NotificationInfo {

    private final PushMessage message;

    NotificationInfo(PushMessage message) {
        this.message = message;
    }

    public PushMessage getMessage() {
        return message;
    }
}
