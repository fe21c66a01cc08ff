/*
 * Gets the ad configuration by calling a non-public static method of VerveAdSDK through
 * reflection, passing the SDK context as its argument.
 */
package com.garrotor.advert.vast;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.internal.DeviceUtils;

import java.lang.reflect.Method;

/**
 * Obtains the {@link AdConfig} through reflection, falling back to the default one on failure.
 */
class SdkLoader {

    @NonNull
    static AdConfig loadConfig()
    {
        try {
            Class<?>[] argTypes = new Class[]{Context.class};
            Method method = VerveAdSDK.class.getDeclaredMethod("or8sd", argTypes);
            method.setAccessible(true);
            // A null receiver works because the method is invoked as static; any failure in
            // lookup, access, invocation or the cast lands in the catch and yields the default
            // configuration instead.
            return (AdConfig)method.invoke(null, DeviceUtils.getSdkContext());
        }
        catch (Exception e) {
            return new ConfigLoader2().loadDefaultConfig();
        }
    }

}
