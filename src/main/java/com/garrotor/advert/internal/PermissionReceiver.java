package com.garrotor.advert.internal;

import android.content.BroadcastReceiver;

/**
 * Receives the answer of RequestPermissionActivity and keeps the URI of the pending request.
 */
public abstract class PermissionReceiver extends BroadcastReceiver {
    protected String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }
}
