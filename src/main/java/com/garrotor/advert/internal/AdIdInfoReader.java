package com.garrotor.advert.internal;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.garrotor.advert.collect.AdIdInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id and the limit-ad-tracking flag from Google Play services.
 */
public class AdIdInfoReader {

    static final String SOURCE_GOOGLE = "google";

    /**
     * @return the info, or null when Play services can't give it
     */
    @WorkerThread
    public AdIdInfo read(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info == null) {
                return null;
            }
            AdIdInfo result = new AdIdInfo();
            result.deviceId = info.getId();
            result.latEnabled = info.isLimitAdTrackingEnabled();
            result.source = SOURCE_GOOGLE;
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
