package com.garrotor.advert.location;

import android.content.Context;

import androidx.annotation.Nullable;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.settings.StorageProvider;

import java.lang.reflect.Method;

class SdkAccessor {
    /**
     * Gets storage through a non-public VerveAdSDK method by reflection. Null for a null context
     * or when lookup or invocation throws.
     */
    @Nullable
    static StorageProvider getStorage(@Nullable Context context) {
        StorageProvider result = null;
        if (context != null) {
            try {
                Method method = VerveAdSDK.class.getDeclaredMethod("al33zq", Context.class);

                method.setAccessible(true);
                result = (StorageProvider) method.invoke(null, context);
            } catch (Exception ignored) {
            }
        }

        return result;
    }
}
