/*
 * Builds and sends a display interstitial request for a display block and passes the ad's
 * lifecycle on to a MediationListener. loadAd creates the ad and attaches callbacks that report
 * readiness, no-fill and failure tracking back to the mediation layer. It then fills an AdRequest
 * from the display block and AppPreferences and sends it either normally or as a preview. The ad
 * is kept in a field that show displays once it is ready and destroy tears down, so loadAd must
 * run before show.
 */
package com.garrotor.droid.foxwogx.ads;

import android.app.Activity;
import android.location.Location;

import com.garrotor.advert.AdError;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Category;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.AdSdkBridge;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;

/**
 * An Interstitial Ad Adapter which loads and displays a Verve interstitial ad.
 */
public class InterstitialAdAdapter implements AdNetworkAdapter {

    /**
     * Set by each loadAd call, read by show, and released and nulled by destroy; it is null before
     * the first load and after destroy.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void loadAd(final MediationListener listener, Activity activity, FullscreenAdSize adSize, DisplayBlock displayBlock) {

        final AppLogger logger = VerveApplication.getInstance().getLogger();

        // Creating new Interstitial Ad.
        interstitialAd = new InterstitialAd(activity, VerveApplication.getInstance().getConfigManager().getAdApi());

        // Setting Interstitial Ad size.
        interstitialAd.setInterstitialAdSize(adSize);

        // Setting Listener.
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                // Ad is ready to be displayed over the screen.
                logger.logAds("VerveInterstitialAdAdapter-loadInterstitialAd-onAdReady", "[Verve ads] Interstitial ad loaded successfully.");

                // Passes this adapter rather than the ad, so the mediation layer later calls show
                // on this adapter.
                listener.onAdLoaded(InterstitialAdAdapter.this);
            }

            @Override
            public void onAdClosed() {
                // Ad was closed.
                logger.logAds("VerveInterstitialAdAdapter-loadInterstitialAd-onAdClosed", "[Verve ads] Interstitial ad Closed.");
            }

            @Override
            public void onAdFailed(AdError error) {
                // Ad loading error.
                logger.logMessage("VerveInterstitialAdAdapter-loadInterstitialAd-onAdFailed", "[Verve ads] Could not load interstitial ad.");

                // Only the error's tracking params are forwarded here; in this class
                // listener.onAdFailed is reached only through the no-fill callback or a preview
                // request that throws.
                listener.onTrackingReceived(error.getAdTrackParams());
            }

            @Override
            public void onNoAdReturned() {
                // No ad available.
                VerveLogger.warnMessage("[Verve ads] Interstitial ad No Fill.");
                logger.logAds("VerveInterstitialAdAdapter-loadInterstitialAd-onNoAdReturned", "[Verve ads] Interstitial ad No Fill.");

                listener.onAdFailed();
            }
        });

        // Creating new Ad Request.
        StringBuilder diagnostics = new StringBuilder("adSize: ").append(adSize.name());

        AdRequest request = new AdRequest();
        request.setDisplayBlockId(displayBlock.getId());
        request.setCategory(Category.valueOf(displayBlock.getAdCategoryId()));
        // The partner module id is sent in its string form.
        request.setPartnerModuleId(String.valueOf(displayBlock.getPartnerModuleId()));
        diagnostics.append(", displayBlockId: ").append(displayBlock.getId());
        diagnostics.append(", categoryId: ").append(displayBlock.getAdCategoryId());
        diagnostics.append(", partnerModuleId: ").append(displayBlock.getPartnerModuleId());

        // adding the location info to the Ad Request
        diagnostics.append(", locationMode: ").append(AppPreferences.getInstance().getLocationMode());
        // A postal code is added to the request only when the location mode equals 1; any other
        // mode sends none, though the mode is still logged.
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

        // Calculating adUnit and adRequestSize.
        String adUnit = VerveUtils.isTablet() ? "tinter" : "inter";
        // The ad unit and request size follow the device type, not the adSize argument, which only
        // sizes the ad and is logged; a tablet gets tinter and the TABLET request value.
        String adRequestSize = VerveUtils.isTablet() ? FullscreenAdSize.TABLET.getAdRequestValue() : FullscreenAdSize.PHONE.getAdRequestValue();

        // This runs before the request is sent, using the deep link scheme read from the app's
        // resources.
        AdUtils.configureRequest(interstitialAd, request, activity.getString(R.string.deep_link_schema), adUnit, adRequestSize);
        diagnostics.append(", adUnit: ").append(adUnit);
        // Example log on a phone with location mode 1 and admin off: adSize: PHONE,
        // displayBlockId: …, categoryId: …, partnerModuleId: …, locationMode: 1, postal: …,
        // adUnit: inter.
        logger.logAds("VerveInterstitialAdAdapter-loadInterstitialAd", diagnostics.toString());

        // Admin mode or ad preview requests the ad as a preview
        boolean isPreview = AppPreferences.getInstance().isAdminMode() || AppPreferences.getInstance().isAdPreviewEnabled();

        if (!isPreview) {
            interstitialAd.requestAd(request);
        } else {
            try {
                // The preview path goes through AdSdkBridge with the flag set to true; unlike the
                // plain requestAd path, any exception here is caught, logged and reported as
                // onAdFailed.
                AdSdkBridge.requestInterstitial(interstitialAd, request, true);
            } catch (Exception e) {
                logger.logMessage("VerveInterstitialAdAdapter-loadInterstitialAd", String.format("[Verve ads] Ad contains errors: %s", e.getMessage()));

                listener.onAdFailed();
            }
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // The listener is detached before cleanUp so the ad no longer refers to the mediation
            // listener; nulling the field makes a second destroy a no-op and makes a later show
            // throw.
            interstitialAd.setInterstitialAdListener(null);
            interstitialAd.cleanUp();
            interstitialAd = null;
        }
    }

    @Override
    public void show() {
        // Throws when loadAd never ran, when destroy already ran, or when the ad has not yet
        // reported ready.
        if(interstitialAd != null && interstitialAd.isAdReady()) {
            interstitialAd.display();
        } else {
            throw new IllegalStateException("Interstitial ad is not ready.");
        }
    }
}
