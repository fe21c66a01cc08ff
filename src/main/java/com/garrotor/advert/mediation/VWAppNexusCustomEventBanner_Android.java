/*
 * Loads a banner for AppNexus mediation. requestAd checks that the SDK is on, that a partner
 * keyword exists and that the app is in the foreground. It then builds an AdView and, when the
 * size matches one of three presets, starts a request built from the extras. The view registers
 * this object as its ad listener and its leave-application listener, so load, error and no-fill
 * callbacks are relayed to the stored AppNexus controller. requestAd and those callbacks share the
 * controller and view fields, and the callbacks report nothing until both fields are set.
 */
package com.garrotor.advert.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;

import com.appnexus.opensdk.MediatedBannerAdView;
import com.appnexus.opensdk.MediatedBannerAdViewController;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.TargetingParameters;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdLog;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.BackgroundChecker;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.collect.ConfigStore;
import com.garrotor.advert.internal.DeviceUtils;

@Keep
public class VWAppNexusCustomEventBanner_Android extends AppNexusCustomEventHelper implements MediatedBannerAdView,
        AdListener,
        OnLeaveApplicationListener {

    private static final String TAG = "VWAppNexusCustomEventBanner_Android";
    private AdView adView;
    private MediatedBannerAdViewController controller = null;

    public void destroy() {
    }

    @Override
    public void onAdError(AdError adError) {
        // Callbacks that arrive before requestAd has created the view are dropped.
        if (controller != null && adView != null) {
            AdLog.logError(adView.getContext().getString(R.string.error_appNexus_adError, TAG,
                    adError.getCause().getMessage()));
            // The Verve error is converted to an AppNexus result code before it is reported.
            controller.onAdFailed(DeviceUtils.toResultCode(adError));
        }
    }

    @Override
    public void onAdLoaded(AdResponse adResponse) {
        if (controller != null && adView != null) {
            AdLog.logInfo(adView.getContext().getString(R.string.info_appNexus_adLoaded, TAG));
            controller.onAdLoaded();
        }
    }

    @Override
    public void onAdPageFinished() {
    }

    public void onDestroy() {
    }

    @Override
    public void onLeaveApplication() {
        // Leaving the application is only logged and is never reported to the controller.
        if (adView != null) {
            AdLog.logInfo(adView.getContext().getString(R.string.info_appNexus_applicationLeave, TAG));
        }
    }

    @Override
    public void onNoAdReturned(AdResponse adResponse) {
        if (controller != null && adView != null) {
            AdLog.logInfo(adView.getContext().getString(R.string.info_appNexus_noAdReturned, TAG));
            // An empty response counts as a fill failure, not as an error.
            controller.onAdFailed(ResultCode.UNABLE_TO_FILL);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public View requestAd(MediatedBannerAdViewController controller, Activity activity, String label, String
            mediationKey, int width, int height, TargetingParameters targetingParameters) {

        DeprecatedAdapterWarner.warnDeprecated(activity, VWAppNexusCustomEventBanner_Android.class);

        // Stored first so that every early failure below can report to it.
        this.controller = controller;

        // Each of the three gates below fails with MEDIATED_SDK_UNAVAILABLE and returns null
        // before any view exists.
        if (!VerveAdSDK.isOn(activity)) {
            AdLog.logError(activity.getString(R.string.error_mediation_sdkOff, TAG));
            if (this.controller != null) {
                this.controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
            }
            return null;
        }

        AppNexusExtras extras = getAndValidateExtras(activity, TAG, !TextUtils.isEmpty(label), targetingParameters);

        String partnerKeyword = getAndValidatePartnerKeyword(activity, TAG, label, extras);

        // A null or empty keyword stops the request here.
        if (TextUtils.isEmpty(partnerKeyword)) {
            AdLog.logError(activity.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
            if (this.controller != null) {
                this.controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
            }
            return null;
        }

        if (BackgroundChecker.isInBackground()) {
            AdLog.logError(activity.getString(R.string.error_mediation_request_attempted_in_background, TAG));
            if (this.controller != null) {
                this.controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
            }
            return null;
        }

        AdLog.logInfo(activity.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));

        adView = new AdView(activity);
        adView.setId(R.id.verve_appnexus_banner_ad_view);
        AdSize adSize = null;

        // Width and height must both match a preset exactly; any other pair leaves adSize null. A
        // medium rectangle also swaps in its own view ID.
        if (width == AdSize.BANNER.getWidth() && height == AdSize.BANNER.getHeight()) {
            adSize = AdSize.BANNER;
        } else if (width == AdSize.TABLET_BANNER.getWidth() && height == AdSize.TABLET_BANNER.getHeight()) {
            adSize = AdSize.TABLET_BANNER;
        } else if (width == AdSize.MEDIUM_RECTANGLE.getWidth() && height == AdSize
                .MEDIUM_RECTANGLE.getHeight()) {
            adSize = AdSize.MEDIUM_RECTANGLE;
            adView.setId(R.id.verve_appnexus_rect_ad_view);
        }

        // The size is saved as a string such as "320x50" for width 320 and height 50, and it is
        // recorded even when it matches no preset.
        ConfigStore.getInstance()
                .saveClassConfiguration(activity, VWAppNexusCustomEventBanner_Android.class.getSimpleName(),
                        mediationKey, label, width + "x" + height);

        adView.setAdKeyword(partnerKeyword);
        adView.setAdListener(this);
        adView.setOnLeaveAppListener(this);

        // An unmatched size reports INVALID_REQUEST, yet the configured view is still returned
        // without any ad request.
        if (adSize == null) {
            AdLog.logError(activity.getString(R.string.error_appNexus_sizeError, TAG, width, height));
            if (this.controller != null) {
                this.controller.onAdFailed(ResultCode.INVALID_REQUEST);
            }
        } else {
            adView.setAdSize(adSize);
            // The extras build a request flagged as mediated that carries their targeting and
            // custom parameters.
            AdRequest adRequest = extras.buildAdRequest();
            adView.requestAd(adRequest);
        }
        return adView;
    }

}
