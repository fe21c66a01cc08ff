package com.garrotor.advert;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.settings.ServiceLocator;

public class VerveApiSettings {

    /**
     * Gets the google advertising id
     *
     * @return google advert id, or null if it is not available
     */
    public static String getGoogleAdvertisingId(@NonNull Context context) {
        ServiceLocator storage = VerveAdSDK.al33zq(context);
        // This returns null instead of throwing when the storage is unavailable.
        return storage != null ? storage.getApiSettings(context).getAdvertisingId() : null;
    }

}
