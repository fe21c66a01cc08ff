/*
 * Loads a Google interstitial for a display block and shows it on demand. loadAd resolves the ad
 * unit id through the subclass, reuses the held InterstitialAd while that id is unchanged and
 * replaces it otherwise, then installs a new listener and starts the request. Success hands this
 * adapter back through onAdLoaded so the caller can then call show.
 */
package com.garrotor.droid.foxwogx.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

public abstract class AbstractGoogleInterstitialAdapter implements AdNetworkAdapter  {

    private AppLogger log;
    private InterstitialAd interstitial;
    protected String adUnitId;

    public AbstractGoogleInterstitialAdapter(String adUnitId) {
        this.adUnitId = adUnitId;
        log = VerveApplication.getInstance().getLogger();
    }

    /**
     * Any exception thrown here is logged and reported as onAdFailed before the held ad is
     * touched.
     */
    protected abstract String generateAdUnitId(DisplayBlock block);

    @Override
    public void destroy() {
        // Only the listener and the reference are dropped, and the next loadAd builds a new
        // InterstitialAd.
        if (interstitial != null) {
            interstitial.setAdListener(null);
            interstitial = null;
        }
    }

    @Override
    public void loadAd(final MediationListener listener, Activity activity, FullscreenAdSize fullscreenAdSize, DisplayBlock block) {
        // This local shadows the field: it holds the resolved id, while the field keeps the
        // constructor value.
        String adUnitId;
        try {
            adUnitId = generateAdUnitId(block);
        } catch (Exception e) {
            log.logException("AbstractGoogleInterstitialAdAdapter-loadInterstitialAd", "[Google ads] Failed to generate AdUnitID. exception: " + e.getMessage());
            listener.onAdFailed();
            return;
        }

        // An ad built for a different unit id is discarded, and one with the same id is reused for
        // the new request.
        if(interstitial != null && !adUnitId.equals(interstitial.getAdUnitId())){
            destroy();
        }
        
        if(interstitial == null) {
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(adUnitId);
        }

        // Each call replaces the listener, so only the latest caller hears the result.
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                log.logAds("AbstractGoogleInterstitialAdAdapter-onAdLoaded", "[Google ads] Interstitial ad loaded successfully.");
                listener.onAdLoaded(AbstractGoogleInterstitialAdapter.this);
            }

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

                log.logErrorMessage("AbstractGoogleInterstitialAdAdapter-onAdFailedToLoad", "Google ads] Could not load interstitial ad. error: " + error);
                listener.onAdFailed();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        // An exception thrown at once by loadAd is reported the same way as a failure that arrives
        // later.
        try {
            interstitial.loadAd(adRequest);
        } catch (Exception e) {
            log.logErrorMessage("AbstractGoogleInterstitialAdAdapter-loadInterstitialAd", "[Google ads] Ad contains errors: " + e.getMessage());
            listener.onAdFailed();
        }
    }


    @Override
    public void show() {
        // This throws before any load completes or after destroy, so show should only follow
        // onAdLoaded.
        if (interstitial == null || !interstitial.isLoaded()) {
            throw new IllegalStateException("Interstitial ad is not ready.");
        }
        interstitial.show();
    }
}
