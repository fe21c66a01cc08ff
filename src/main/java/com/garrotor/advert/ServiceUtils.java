package com.garrotor.advert;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.settings.ServiceLocator;

public class ServiceUtils {

    /**
     * Starts the given service with the signature attached as the "sign" extra.
     *
     * @param context     the context used to start the service.
     * @param accessToken the signature passed to the service.
     * @param intent      the intent of the service to start.
     * @return true if the service could be successfully started, or false if otherwise
     */
    public static boolean startServiceSigned(final Context context, final String accessToken, final Intent intent) {
        // Returns false without trying when DeviceUtils.isTargetingLollipop reports true.
        if (DeviceUtils.isTargetingLollipop(context)) {
            return false;
        }
        ComponentName component = null;
        try {
            // This adds the "sign" extra to the caller's own intent. Any exception, or a null
            // component from startService, gives false.
            intent.putExtra("sign", accessToken);
            component = context.getApplicationContext().startService(intent);
        } catch (final Exception e) {
        }
        return component != null;
    }

    /**
     * You can use this method to query if the Push/Sync service is {@code enabled} or not.
     *
     * @param context the context needed to access persistent storage.
     * @return the stored 'on/off' value for push/sync, or false if the storage isn't available.
     * @see #setPushEnabled(Context, boolean)
     */
    public static boolean isPushEnabled(@NonNull final Context context) {
        // Reports false, not an error, when storage is unavailable.
        final ServiceLocator serviceLocator = VerveAdSDK.al33zq(context);
        if (serviceLocator == null) {
            return false;
        }

        return serviceLocator.getSupportSettings(context).isPushEnabled();

    }

    /*package */
    @Keep
    @WorkerThread
    static synchronized void storePartnerKeyword(@NonNull final Context context, final String partnerKeyword) {
        // Blank keywords are ignored completely. For a non-blank one, the in-memory keyword is set
        // even when storage is unavailable. This method shares the class lock with
        // getPartnerKeyword.
        if (!DeviceUtils.isBlank(partnerKeyword)) {
            final ServiceLocator serviceLocator = VerveAdSDK.al33zq(context);
            if (serviceLocator != null) {
                serviceLocator.getSupportSettings(context).edit(context)
                        .setPartnerKeyword(partnerKeyword)
                        .apply();
            }
            VerveAdSDK.setPartnerKeyword(partnerKeyword);
        }
    }

    /**
     * Returns the partner keyword set in the SDK, else the stored one, else the
     * "verve_sdk_partner_keyword" string resource.
     */
    @Nullable
    public static synchronized String getPartnerKeyword(@NonNull final Context context) {
        // A non-null in-memory keyword wins even when empty. Only the stored value is checked for
        // emptiness before falling back to the resource.
        String payload = VerveAdSDK.getPartnerKeyword();
        if (payload != null)
            return payload;
        final ServiceLocator serviceLocator = VerveAdSDK.al33zq(context);
        payload = serviceLocator != null ? serviceLocator.getSupportSettings(context).getPartnerKeyword() : null;
        return TextUtils.isEmpty(payload) ? DeviceUtils.getStringResource(context, "verve_sdk_partner_keyword") : payload;
    }

    /**
     * Enables/Disables Push functionality within the SDK by persisting the given value.
     *
     * @param context     the context needed to perform persistent storage.
     * @param pushEnabled {@code true} stands for push/sync functionality to be enabled, and
     *                    {@code false} if disabled.
     * @see #isPushEnabled(Context)
     */
    public static void setPushEnabled(@NonNull final Context context, final boolean pushEnabled) {
        // The write happens in the AsyncExecutor callback and is skipped when storage is
        // unavailable.
        new AsyncExecutor().executeSet(pushEnabled, new AsyncExecutor.SetCallback<Boolean>() {
            @Override
            public void onResult(final Boolean value) {
                final ServiceLocator serviceLocator = VerveAdSDK.al33zq(context);
                if (serviceLocator != null) {
                    serviceLocator.getSupportSettings(context).edit(context)
                            .setPushEnabled(value)
                            .apply();
                }
            }
        });
    }


}
