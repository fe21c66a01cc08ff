/*
 * Mediation adapter that loads an SDK banner for a display block and reports ready or failed back
 * to a MediationAdListener. It holds the current banner and two AdView references. destroy tears
 * these down in order: secondary view, primary view, then the banner. In listing mode, resetView
 * also calls destroyOnListingMode on each view it releases.
 */
package com.garrotor.droid.foxwogx.ads;

import android.os.Handler;
import android.os.Looper;

import com.garrotor.advert.AdPosition;
import com.garrotor.advert.AdRequestNewBoundsCallback;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

public class BannerMediationAdapter implements MediationAdapter {
    /**
     * Most recent banner; replaced on each load and set to null by destroyBannerAd.
     */
    private com.belrivia.banner.BannerAdView bannerAd;
    private AdView primaryView;
    private AdView secondaryView;
    private boolean visible = true;
    private AdRequestNewBoundsCallback boundsCallback;
    /**
     * Takes effect only for views reset after it is set, so set it before destroy or
     * clearListener.
     */
    private boolean listingMode;

    private void destroyPrimaryView() {
        resetView(primaryView);
    }

    private void destroySecondaryView() {
        resetView(secondaryView);
    }

    /**
     * Listeners are detached before the view is destroyed.
     */
    private void destroyPrimaryViews() {
        destroyPrimaryView();

        destroyView(primaryView);
    }

    private void destroySecondaryViews() {
        destroySecondaryView();

        destroyView(secondaryView);
    }

    @Override
    public void clearListener() {
        // Detaches only the secondary view's listeners; the primary view and the banner keep
        // theirs.
        destroySecondaryView();
    }

    /**
     * Only the primary view's expanded ad is closed.
     */
    public void closeExpanded() {
        if (primaryView != null) {
            primaryView.closeExpandedAd();
        }
    }

    private void destroyView(AdView view) {
        if (view != null) {
            view.destroy();
        }
    }

    /**
     * Of the arguments, only listener, adView, adSize, displayBlock and contentItem are forwarded;
     * the sports flag, position and isSplash are not read.
     */
    @Override
    public void loadAd(final MediationAdListener listener, final MediationAdView adView,
                       final AdSize adSize, final DisplayBlock displayBlock,
                       final ContentItem contentItem, boolean useVrvSportsCategory,
                       AdPosition position, boolean isSplash) {

        createBannerAd(listener, adView, adSize, displayBlock, contentItem);
    }

    private void createBannerAd(
            final MediationAdListener listener,
            MediationAdView adView,
            AdSize adSize,
            DisplayBlock displayBlock,
            ContentItem contentItem) {

        // Only the ready and failed events reach listener. Clicked, closed, rewarded and shown are
        // no-ops here. The SDK reports on its own thread; the listener hears on the main thread, as
        // the mediation views and their pages expect.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        // A fresh listener is built for each load and captures this call's listener and
        // main-thread handler.
        com.belrivia.callback.AdEventListener adEventListener = new com.belrivia.callback.AdEventListener() {
            @Override
            public void onAdReady(String id) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // bannerAd is read when the posted task runs, so a banner destroyed in the
                        // meantime sends no ready event, and a banner replaced in the meantime
                        // reports the newer view.
                        if (bannerAd != null) {
                            listener.onViewReady(bannerAd);
                        }
                    }
                });
            }

            @Override
            public void onAdClicked(String id) {
            }

            @Override
            public void onAdClosed(String id) {
            }

            @Override
            public void onAdFailed(String id) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailed();
                    }
                });
            }

            @Override
            public void onAdRewarded(String id) {
            }

            @Override
            public void onAdShown(String id) {
            }
        };

        // The base ad URL from the ad API, reduced by extractBParam, is what the banner loads.
        String baseAdUrl = VerveUtils.extractBParam(VerveApplication.getInstance().getConfigManager().getAdApi().getBaseAdUrl());
        // The banner on screen stays until the new one replaces it; only its callbacks end here.
        if (bannerAd != null) {
            bannerAd.setiVerveAPIListener(null);
        }
        // Only MEDIUM_RECTANGLE maps to the SDK's medium rectangle; every other size gets the SDK
        // BANNER size.
        if (adSize == AdSize.MEDIUM_RECTANGLE) {
            bannerAd = new com.belrivia.banner.BannerAdView(adView.getContext(), "YOUR_AD_UNIT_ID", com.belrivia.ad.AdSize.MEDIUM_RECTANGLE, adEventListener);
        } else {
            bannerAd = new com.belrivia.banner.BannerAdView(adView.getContext(), "YOUR_AD_UNIT_ID", com.belrivia.ad.AdSize.BANNER, adEventListener);
        }

        bannerAd.loadAd(baseAdUrl);
    }

    /**
     * Detaches the listener, pauses visibility tracking and clears the views before dropping the
     * reference; a second call does nothing because bannerAd is then null.
     */
    private void destroyBannerAd() {
        if (bannerAd != null) {
            bannerAd.setiVerveAPIListener(null);
            bannerAd.pauseVisibilityTracking();
            bannerAd.clearViews();
            bannerAd = null;
        }
    }

    public void setListingMode(boolean listingMode) {
        this.listingMode = listingMode;
    }

    /**
     * Null views are ignored. Listing mode adds destroyOnListingMode before the click, ad and
     * resize listeners are cleared.
     */
    private void resetView(AdView view) {
        if (view != null) {
            if (listingMode) {
                view.destroyOnListingMode();
            }

            view.setAdClickedListener(null);
            view.setAdListener(null);
            view.setAdResizeCallback(null);
        }
    }

    /**
     * Views are released before the banner, and within each view listeners are cleared before
     * destroy.
     */
    @Override
    public void destroy() {
        destroySecondaryViews();
        destroyPrimaryViews();
        destroyBannerAd();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setBoundsCallback(AdRequestNewBoundsCallback callback) {
        this.boundsCallback = callback;
    }
}
