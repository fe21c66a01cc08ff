/*
 * Shared helper for DFP custom events: it reads DFPExtras from the mediation Bundle, gives them a
 * category when none is set, resolves the partner keyword and requires an Activity context. The
 * extras from getAndValidateExtras are meant to be passed into getAndValidatePartnerKeyword. No
 * fields are kept, so each call works only on its arguments.
 */
package com.garrotor.advert.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.garrotor.advert.AdLog;
import com.garrotor.advert.Category;
import com.garrotor.advert.R;
import com.garrotor.advert.internal.DeviceUtils;

@Keep
class VerveDFPCustomEvent {

    protected DFPExtras getAndValidateExtras(Context context, String tag, boolean hasServerParameter, Bundle customEventExtras) {
        DFPExtras verveExtras = null;

        if (customEventExtras != null) {
            // Without the app's class loader, the Bundle could fail to find the DFPExtras class
            // when it unparcels the value stored under EXTRAS_LABEL.
            customEventExtras.setClassLoader(DFPExtras.class.getClassLoader());
            verveExtras = customEventExtras.getParcelable(VerveExtras.EXTRAS_LABEL);
        }

        // A Bundle without that entry, or a null Bundle, leads here, so the method never returns
        // null.
        if (verveExtras == null) {
            // Missing extras are logged only when no server parameter was given. Otherwise they
            // fall back to empty extras silently.
            if(!hasServerParameter) {
                AdLog.logInfo(context.getString(R.string.info_mediation_extrasVerveMissing, tag));
            }
            verveExtras = new DFPExtras();
        }

        if(verveExtras.getCategory() == null) {
            verveExtras.setCategory(Category.NEWS_AND_INFORMATION);
            AdLog.logInfo(context.getString(R.string.info_mediation_categoryNotSet, tag));
        }

        return verveExtras;
    }

    protected String getAndValidatePartnerKeyword(Context context, String tag, String partnerKeywordFromPublisher, DFPExtras verveExtras) {
        String partnerKeyword;
        // Null and empty publisher keywords both fall back to DeviceUtils; an empty derived
        // keyword is returned as null.
        if (TextUtils.isEmpty(partnerKeywordFromPublisher)) {
            AdLog.logInfo(context.getString(R.string.info_dfp_partnerKeywordEmpty, tag));

            partnerKeyword = DeviceUtils.getDfpPartnerKeyword(context, tag, verveExtras);

            if (TextUtils.isEmpty(partnerKeyword)) {
                return null;
            }

        } else {
            partnerKeyword = partnerKeywordFromPublisher;
        }

        return partnerKeyword;
    }

    protected void validateActivity(Context context) {
        // Any non-Activity context, such as the application context, causes an
        // IllegalArgumentException instead of a return.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("The PublisherAdView must use the context of the Activity!");
        }
    }
}
