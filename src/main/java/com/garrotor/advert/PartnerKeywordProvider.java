/*
 * Resolves the partner keyword by priority: the value VerveAdSDK already holds, then the stored
 * support settings, then the string resource verve_sdk_partner_keyword. The method is synchronized
 * on the class.
 */
package com.garrotor.advert;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.settings.ServiceLocator;

public class PartnerKeywordProvider {

    @Nullable
    public static synchronized String getPartnerKeyword(@NonNull Context context) {
        String out = VerveAdSDK.getPartnerKeyword();
        if(out == null) {
            String fromStorage = null;
            ServiceLocator sl = VerveAdSDK.al33zq(context);
            if (sl != null) {
                fromStorage = sl.getSupportSettings(context).getPartnerKeyword();
            }
            // An empty stored value counts as absent and falls through to the resource, so the
            // result can still be null.
            if(TextUtils.isEmpty(fromStorage)) {
                out = DeviceUtils.getStringResource(context, "verve_sdk_partner_keyword");
            } else {
                out = fromStorage;
            }
        }
        return out;
    }
}
