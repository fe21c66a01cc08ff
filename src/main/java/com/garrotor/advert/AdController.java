/*
 * Abstract base for an ad controller. Subclasses implement the lifecycle, targeting and refresh
 * operations. The base keeps an active flag and a ready flag; markReady sets the ready flag and
 * nothing here clears it.
 */
package com.garrotor.advert;

import android.app.Application;
import android.content.Context;

abstract class AdController {

    boolean active;

    private boolean ready;

    abstract void start();

    abstract void sendTimestamp(long timestamp);

    abstract void shutdown(Context context);

    final void markReady() {
        this.ready = true;
    }

    boolean isReady() {
        return ready;
    }

    abstract void setEnabled(boolean enabled);

    abstract void stop();

    abstract void setAdUnit(String adUnit);

    abstract void setTargeting(String targeting);

    abstract void init(final Application ctx);

    abstract void requestRefresh();
}
