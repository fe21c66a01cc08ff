package com.garrotor.advert.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.settings.StorageProvider;

import java.lang.reflect.Method;

/**
 * This package's way to the SDK's configuration and storage, which VerveAdSDK keeps package-private
 * (or8sd, al33zq) and hands out only by reflection.
 */
public final class NotificationStoreProvider {

    private NotificationStoreProvider() {
    }

    /**
     * @return the current configuration, or the default one when the SDK can't give it
     */
    @NonNull
    public static AdConfig getConfig() {
        AdConfig adConfig;
        try {
            Method method = VerveAdSDK.class.getDeclaredMethod("or8sd", Context.class);
            method.setAccessible(true);
            adConfig = (AdConfig) method.invoke(null, DeviceUtils.getSdkContext());
        } catch (Exception ignored) {
            adConfig = null;
        }
        return adConfig != null ? adConfig : new ConfigLoader2().loadDefaultConfig();
    }

    /**
     * @return the SDK's storage, or null when it is not available
     */
    @Nullable
    public static StorageProvider getServiceLocator(@Nullable Context context) {
        try {
            Method method = VerveAdSDK.class.getDeclaredMethod("al33zq", Context.class);
            method.setAccessible(true);
            return (StorageProvider) method.invoke(null, context);
        } catch (Exception ignored) {
            return null;
        }
    }
}
