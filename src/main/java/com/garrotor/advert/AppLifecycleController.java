/*
 * Adapts AdController calls onto an AdRefreshController helper. init creates the helper and starts
 * one asynchronous initialization. Every other call is forwarded only while a helper exists, so
 * calls made after shutdown do nothing.
 */
package com.garrotor.advert;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.Nullable;

class AppLifecycleController extends AdController {
    private AdRefreshController sdkHelper;
    private boolean initialized;

    @Override void init(final Application context) {
        if(null == sdkHelper) {
            sdkHelper = new AdRefreshController(context);
        }
        // initialized marks an initialization in flight, so a second init before the callback
        // starts nothing; nothing starts once active is set or while isReady is false.
        if(!initialized && !active && isReady()) {
            initialized = true;
            // The callback is built with the calling thread's looper; Looper.myLooper() is null on
            // a thread that has none.
            sdkHelper.initialize(new AdSdkController.InitCallback(Looper.myLooper()) {
                @Override public void onSuccess() {
                    initialized = false;
                    active = true;
                }

                // On failure, shutdown drops the helper and clears stored settings. initialized
                // is cleared, so a later init creates a helper and initializes it.
                @Override public synchronized void onFailure() {
                    shutdown(context);
                    initialized = false;
                }
            });
        }
    }

    @Override void start() {
        if(null != sdkHelper) { sdkHelper.onConnectivityChanged(true); }
    }

    @Override void shutdown(@Nullable Context context) {
        // With a null context nothing is torn down, the helper included.
        if(null != context) {
            if(null != sdkHelper) {
                sdkHelper.shutdown();
                sdkHelper = null;
            }
            AdSettingsWriter.cancelAll(context);
        }
    }

    @Override void setAdUnit(String adUnitName) {
        if(null != sdkHelper) { sdkHelper.setPartnerKeyword(adUnitName); }
    }

    @Override void setTargeting(String adTarget) {
        if(null != sdkHelper) { sdkHelper.storeSessionKeyword(adTarget); }
    }

    @Override void stop() {
        if(null != sdkHelper) { sdkHelper.onDestroy(); }
    }

    @Override void setEnabled(boolean enable) {
        if(null != sdkHelper) { sdkHelper.sendEnabledMessage(enable); }
    }

    @Override public void requestRefresh() {
        if(null != sdkHelper) { sdkHelper.requestRefresh(); }
    }

    @Override public void sendTimestamp(long timestamp) {
        if(null != sdkHelper) { sdkHelper.sendTimestamp(timestamp); }
    }
}
