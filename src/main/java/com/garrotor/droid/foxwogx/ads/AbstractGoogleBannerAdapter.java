/*
 * Builds a fresh AdView for each loadAd call, loads one Google banner into it and reports the
 * first result to the caller's MediationAdListener. Each call asks the subclass for the ad unit
 * id, then unhooks and destroys the previous view, sizes the new one, attaches a listener and
 * starts the request. The adapter holds at most one AdView at a time, and clearListener and
 * destroy act on that current view.
 */
package com.garrotor.droid.foxwogx.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garrotor.advert.AdPosition;
import com.garrotor.advert.AdSize;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

public abstract class AbstractGoogleBannerAdapter implements MediationAdapter {

    /**
     * Holds the constructor value. Fixed subclasses return it as the ad unit id, and slug
     * subclasses pass it on as the account id.
     */
    String adUnitId;
    private AdView adView;
    private AppLogger log;

    AbstractGoogleBannerAdapter(String adUnitId){
        this.adUnitId = adUnitId;
        log = VerveApplication.getInstance().getLogger();
    }

    /**
     * Called first in every loadAd. Any exception it throws is logged and turned into onAdFailed
     * before the previous view is touched.
     */
    protected abstract String generateAdUnitId(DisplayBlock block, ContentItem contentItem);

    /*
        Interface MediationAdapter
     */

    @Override
    public void loadAd(final MediationAdListener listener, MediationAdView mediationAdView, AdSize adSize, DisplayBlock block, ContentItem contentItem, boolean refresh, AdPosition adPosition, boolean visible) {
        final String adUnitId;
        try {
            adUnitId = generateAdUnitId(block, contentItem);
        } catch (Exception e) {
            log.logException("AbstractGoogleBannerAdAdapter-loadBannerAd", "[Google ads] Failed to generate AdUnitID. exception: " + e.getMessage());
            listener.onAdFailed();
            return;
        }

        // The old view's listener is removed before the view is destroyed, so a late callback from
        // it cannot reach an earlier caller.
        clearListener();
        if (adView != null) {
            adView.destroy();
        }

        // The view is built on the application context taken from the host view, not on the host's
        // own context.
        adView = new AdView(mediationAdView.getContext().getApplicationContext());
        adView.setAdUnitId(adUnitId);

        // MEDIUM_RECTANGLE maps to the Google medium rectangle and TABLET_BANNER maps to the
        // leaderboard. Every other size, null included, falls back to the standard banner.
        if (adSize == AdSize.MEDIUM_RECTANGLE) {
            adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        } else if (adSize == AdSize.TABLET_BANNER) {
            adView.setAdSize(com.google.android.gms.ads.AdSize.LEADERBOARD);
        } else {
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        }

        log.logAds("AbstractGoogleBannerAdAdapter-loadBannerAd", "[Google ads] create view. AdView@: " + adView.hashCode() + ", adUnitId: " + adUnitId + ", adSize: " + adView.getAdSize().toString());

        adView.setAdListener(new AdListener() {

            // Each view has its own flag, so only its first load result goes to the caller. Later
            // callbacks on the same view count as refreshes and are only logged.
            private boolean initialLoad = true;

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String error;
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        error = "ERROR_CODE_INVALID_REQUEST";
                        break;
                    case 2:
                        error = "ERROR_CODE_NETWORK_ERROR";
                        break;
                    case 0:
                        error = "ERROR_CODE_INTERNAL_ERROR";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        error = "ERROR_CODE_NO_FILL";
                        break;
                    default:
                        error = "unknown";
                        break;
                }

                // A failed first load reports onAdFailed so the caller can move on. The view is
                // torn down only when the caller passed visible as false.
                if (initialLoad == true) {
                    initialLoad = false;
                    log.logErrorMessage("AbstractGoogleBannerAdAdapter-onAdFailedToLoad", "[Google ads] Could not load ad. Error: " + error + ", AdView@: " + adView.hashCode());
                    listener.onAdFailed();

                    log.logAds("AbstractGoogleBannerAdAdapter-onAdFailedToLoad", "[Google ads] destroy view. AdView@: " + adView.hashCode());
                    if (!visible) {
                        adView.removeAllViews();
                        adView.destroy();
                    }
                } else {
                    // A failed refresh does not notify the caller, so a view already handed over
                    // keeps its place.
                    log.logErrorMessage("AbstractGoogleBannerAdAdapter-onAdFailedToLoad", "[Google ads] Could not refresh ad. Error code. Error: " + error + ", AdView@: " + adView.hashCode());
                }
            }

            @Override
            public void onAdLoaded() {
                if (initialLoad == true) {
                    initialLoad = false;
                    log.logAds("AbstractGoogleBannerAdAdapter-onAdLoaded", "[Google ads] Ad loaded successfully. AdView@: " + adView.hashCode());
                    // The view goes to the caller only on the first success. Refreshes reuse the
                    // view the caller already holds.
                    listener.onViewReady(adView);
                } else {
                    log.logAds("AbstractGoogleBannerAdAdapter-onAdLoaded", "[Google ads] Ad refreshed successfully. AdView@: " + adView.hashCode());
                }
            }
        });

        final AdRequest adRequest = new AdRequest.Builder().build();

        // If loadAd throws at once, the caller gets onAdFailed. The view stays in the field until
        // the next loadAd or destroy releases it.
        try {
            adView.loadAd(adRequest);
        } catch (Exception e) {
            log.logErrorMessage("AbstractGoogleBannerAdAdapter-onAdFailedToLoad", "\"[Google ads] Ad contains errors, AdView@: " + adView.hashCode());
            listener.onAdFailed();

            log.logAds("AbstractGoogleBannerAdAdapter-onAdFailedToLoad", "[Google ads] destroy view. AdView@: " + adView.hashCode());
        }
    }

    @Override
    public void clearListener() {
        if (adView != null){
            adView.setAdListener(null);
        }
    }

    @Override
    public void destroy() {
        // The listener is detached first so the caller hears nothing more from this view. Nulling
        // the field lets the next loadAd start from nothing.
        clearListener();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
