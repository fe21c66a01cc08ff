/*
 * Builds the targeting extras for an AppNexus mediated request and settles which partner keyword
 * it uses. getAndValidateExtras always returns new extras with a category set; that result is then
 * passed to getAndValidatePartnerKeyword, which prefers the publisher's keyword and otherwise
 * derives one from those extras through DeviceUtils. Nothing is kept between calls.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.appnexus.opensdk.TargetingParameters;
import com.garrotor.advert.AdLog;
import com.garrotor.advert.Category;
import com.garrotor.advert.R;
import com.garrotor.advert.internal.DeviceUtils;

class AppNexusCustomEventHelper {

    AppNexusExtras getAndValidateExtras(Context context, String tag, boolean hasServerParameter, TargetingParameters targetingParameters) {
        AppNexusExtras verveExtras = new AppNexusExtras();

        if (targetingParameters != null) {
            verveExtras.applyTargeting(targetingParameters);

        }

        // Absent targeting is logged only when no server parameter was given.
        if (targetingParameters == null && !hasServerParameter) {
            AdLog.logInfo(context.getString(R.string.info_mediation_extrasVerveMissing, tag));
        }

        // Defaulting here means every returned object has a non-null category, and the log records
        // that the fallback was used.
        if(verveExtras.getCategory() == null) {
            verveExtras.setCategory(Category.NEWS_AND_INFORMATION);
            AdLog.logInfo(context.getString(R.string.info_mediation_categoryNotSet, tag));
        }

        return verveExtras;
    }

    String getAndValidatePartnerKeyword(Context context, String tag, String partnerKeywordFromPublisher, AppNexusExtras verveExtras) {
        String partnerKeyword;
        if (TextUtils.isEmpty(partnerKeywordFromPublisher)) {
            AdLog.logInfo(context.getString(R.string.info_appNexus_partnerKeywordEmpty, tag));

            partnerKeyword = DeviceUtils.getAppNexusPartnerKeyword(context, tag, verveExtras);

            // An empty derived keyword comes back as null, so callers get null rather than an
            // empty string when neither source supplies one.
            if (TextUtils.isEmpty(partnerKeyword)) {
                return null;
            }

        } else {
            partnerKeyword = partnerKeywordFromPublisher;
        }

        return partnerKeyword;
    }

}
