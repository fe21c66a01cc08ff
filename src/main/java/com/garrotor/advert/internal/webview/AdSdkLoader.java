package com.garrotor.advert.internal.webview;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.internal.DeviceUtils;

import java.lang.reflect.Method;

/**
 * Utility class for creating a {@link AdConfig} instance.
 *
 */
class AdSdkLoader {

    /**
     * Obtains the {@link AdConfig} through {@link VerveAdSDK}, falling back to {@link ConfigLoader2} if that fails.
     *
     * @return an instance of {@link AdConfig}
     */
    @NonNull
    static AdConfig loadConfig() {
        AdConfig adConfig;
        try {
            // Invokes the static "or8sd" method with the SDK context. Any failure, such as a
            // missing method or an exception inside it, falls back to ConfigLoader2's default.
            Method adSdkCreatorMethod =
                VerveAdSDK.class.getDeclaredMethod("or8sd", new Class[] { Context.class });
            // Lets the declared method be invoked even if it is not public.
            adSdkCreatorMethod.setAccessible(true);
            adConfig = (AdConfig) adSdkCreatorMethod.invoke(null, DeviceUtils.getSdkContext());
        } catch (Exception ignored) {
            adConfig = new ConfigLoader2().loadDefaultConfig();
        }

        return adConfig;
    }
}
