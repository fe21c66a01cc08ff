/*
 * Starts an asynchronous VAST fetch for a video ad request and sends the result to one callback.
 * requestAd stores the callback, sets the endpoint and overrides, and adds a device location when
 * the request has none. It then runs the fetch on the shared thread pool, with this loader as the
 * response listener. The response mode picks loaded or failed, then the callback is cleared.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.AdConfig;
import com.garrotor.advert.AdResponseListener;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.location.LocationProvider;

/**
 * A simple helper that wraps {@link VastFetchTask} inside an {@link AsyncTask}.
 */
class VideoAdLoader implements AdResponseListener {

    /**
     * Overwritten by each requestAd call; any response reaches whichever callback is stored at
     * that moment.
     */
    private AdRequestListener callback;

    void requestAd(@NonNull Context ctx, @NonNull VideoAdRequest request, @Nullable String url,
                   @Nullable Boolean autoPlay, @Nullable Boolean audioOnStart,
                   @NonNull AdRequestListener callback) {

        // Keep our local ref for later use, this is cleared once the response is delivered
        this.callback = callback;

        VastFetchTask.Overrides overrides = new VastFetchTask.Overrides();
        // A url set on the ad replaces the default endpoint.
        overrides.url = url != null ? url : this.getAdUrl();
        overrides.autoPlayOverride = autoPlay;
        overrides.audioOnStartOverride = audioOnStart;

        if (request.getLocation() == null) {
            Location location = LocationProvider.getLocation(ctx);
            if (location != null) {
                request.setLocation(location);
            }
        }

        AsyncTask<VideoAdRequest, Void, AdConfig> fetchTask = new VastFetchTask(ctx, overrides, VideoAdLoader.this);

        try {
            // A failure to schedule the task is swallowed, so no response arrives and the callback
            // stays stored.
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } catch (Throwable ignored) {}
    }

    @NonNull
    private String getAdUrl() {
        // The scheme follows whether cleartext traffic is allowed on the device.
        return DeviceUtils.isCleartextTrafficAllowed() ?
                "http://ads.example/vast" : "https://ads.example/vast";
    }

    void clearCallback() {
        callback = null;
    }

    @Override
    public void onAdResponse(AdConfig adInfo) {
        onResponse(adInfo);
    }

    private void onResponse(AdConfig adConfig) {
        // Mode 0 delivers the video ad; any other mode reports failure with the config's position
        // value.
        if (adConfig.getMode() == 0) {
            if (callback != null) {
                callback.onAdLoaded(adConfig.getVideoAd());
            }
        } else {
            if (callback != null) {
                callback.onAdFailed(adConfig.getPosition());
            }
        }
        clearCallback();
    }
}
