/*
 * Loads an interstitial video ad for a display block and reports the outcome to a
 * MediationListener. loadAd creates the video ad and registers callbacks that map ready to
 * onAdLoaded, and no-fill or a video error to onAdFailed. It then fills a VideoAdRequest from the
 * display block and AppPreferences, logs the request details and sends it. The ad is held in a
 * field that show displays once it is ready and destroy releases, so loadAd must run before show.
 */
package com.garrotor.droid.foxwogx.ads;

import android.app.Activity;
import android.location.Location;

import com.garrotor.advert.Category;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialVideoAd;
import com.garrotor.advert.vast.VideoAdRequest;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;

import java.util.HashMap;

/**
 * An Interstitial Video Ad Adapter which loads and displays a Verve interstitial video ad.
 */
public class InterstitialVideoAdAdapter implements AdNetworkAdapter {

    /**
     * Set by each loadAd call, read by show, and released and nulled by destroy; it is null before
     * the first load and after destroy.
     */
    private InterstitialVideoAd interstitialVideoAd;

    @Override
    public void loadAd(final MediationListener listener, Activity activity, FullscreenAdSize adSize, DisplayBlock displayBlock) {

        final AppLogger logger = VerveApplication.getInstance().getLogger();

        // Creating new Interstitial Video Ad
        interstitialVideoAd = new InterstitialVideoAd(activity);
        interstitialVideoAd.setInterstitialVideoAdListener(new InterstitialVideoAd.InterstitialVideoAdListener() {
            @Override
            public void onAdReady() {
                // Video ad is ready to be played.
                logger.logAds("VerveVideoInterstitialAdAdapter-loadInterstitialAd-onAdReady", "[Verve ads] Interstitial video ad loaded successfully.");

                // The adapter itself is handed over, so the mediation layer calls show on it once
                // loading succeeds.
                listener.onAdLoaded(InterstitialVideoAdAdapter.this);
            }

            @Override
            public void onAdClosed() {
                // Video ad was closed.
                logger.logAds("VerveVideoInterstitialAdAdapter-loadInterstitialAd-onAdClosed", "[Verve ads] Interstitial video ad Closed.");
            }

            // Leaving the app needs no action from this adapter, so the callback is empty.
            @Override
            public void onLeaveApplication() {
            }

            @Override
            public void onAdFailed(int error) {
                // Ad loading error.
                logger.logMessage("VerveVideoInterstitialAdAdapter-loadInterstitialAd-onAdFailed", "[Verve ads] Could not load interstitial video ad, error: " + error);

                // The int error code is only logged; the listener gets an empty tracking map
                // because this callback carries no tracking params.
                listener.onTrackingReceived(new HashMap<>());
            }

            @Override
            public void onNoAdReturned() {
                // no ad available.
                VerveLogger.warnMessage("[Verve ads] Interstitial video ad No Fill.");
                logger.logAds("VerveVideoInterstitialAdAdapter-loadInterstitialAd-onNoAdReturned", "[Verve ads] Interstitial video ad No Fill.");

                // No fill is reported to the mediation layer as a failure.
                listener.onAdFailed();
            }

            @Override
            public void onVideoError() {
                // video error.
                VerveLogger.warnMessage("[Verve ads] Interstitial video error.");
                logger.logAds("VerveVideoInterstitialAdAdapter-loadInterstitialAd-onVideoError", "[Verve ads] Interstitial video Error.");

                // A playback error is reported to the listener in the same way as no fill.
                listener.onAdFailed();
            }
        });

        // Creating new Ad Request.
        StringBuilder diagnostics = new StringBuilder("adSize: ").append(adSize.name());

        VideoAdRequest request = new VideoAdRequest();
        request.setDisplayBlockId(displayBlock.getId());
        request.setCategory(Category.valueOf(displayBlock.getAdCategoryId()));
        // The partner module id is sent in its string form.
        request.setPartnerModuleId(String.valueOf(displayBlock.getPartnerModuleId()));
        diagnostics.append(", displayBlockId: ").append(displayBlock.getId());
        diagnostics.append(", categoryId: ").append(displayBlock.getAdCategoryId());
        diagnostics.append(", partnerModuleId: ").append(displayBlock.getPartnerModuleId());

        // adding the location info to the Ad Request
        diagnostics.append(", locationMode: ").append(AppPreferences.getInstance().getLocationMode());
        // A postal code is added only when the location mode equals 1; any other mode sends none,
        // though the mode is still logged.
        if (AppPreferences.getInstance().getLocationMode() == 1) {
            request.setPostal(AppPreferences.getInstance().getPostalCode());
            diagnostics.append(", postal: ").append(AppPreferences.getInstance().getPostalCode());
        }

        // Additional info for Admin
        if (AppPreferences.getInstance().isAdminMode()) {
            diagnostics.append(", admin: true");

            Location location = AppPreferences.getInstance().getAdminAdLocation();
            if (location != null) {
                request.setLocation(location);
            }

            // A missing admin location is logged as the text null, and the request then carries no
            // location.
            diagnostics.append(", admin location: ").append(location != null ? location.toString() : null);
        }

        // Calculating adUnit and adRequestSize, same logic as interstitial.
        String adUnit = VerveUtils.isTablet() ? "tinter" : "inter";
        String adRequestSize = VerveUtils.isTablet() ? FullscreenAdSize.TABLET.getAdRequestValue() : FullscreenAdSize.PHONE.getAdRequestValue();

        // Here adUnit is only logged; no configureRequest step and no preview path run, so the
        // request carries only the display block, category, partner module and location fields.
        diagnostics.append(", adUnit: ").append(adUnit);
        logger.logAds("VerveVideoInterstitialAdAdapter-loadInterstitialAd", diagnostics.toString());

        // Sent without a try block, so an exception from the request reaches the caller instead of
        // onAdFailed.
        interstitialVideoAd.requestAd(request);
    }

    @Override
    public void destroy() {
        if (interstitialVideoAd != null) {
            // The listener is detached before destroy so the ad no longer refers to the mediation
            // listener; nulling the field makes a repeat call a no-op and a later show throw.
            interstitialVideoAd.setInterstitialVideoAdListener(null);
            interstitialVideoAd.destroy();
            interstitialVideoAd = null;
        }
    }

    @Override
    public void show() {
        // Throws when loadAd never ran, when destroy already ran, or when the video has not yet
        // reported ready.
        if(interstitialVideoAd != null && interstitialVideoAd.isAdReady()) {
            interstitialVideoAd.display();
        } else {
            throw new IllegalStateException("Interstitial video ad is not ready.");
        }
    }
}
