/*
 * Loads an inline ad. loadMiddleAd first checks several conditions that skip the ad entirely, then
 * loads the adapter at the QA preview index with a listener that owns the chain position. Each
 * failure or extras-only result moves that listener to the next adapter enabled for banners at
 * this size. The first view supplied is added and reported through the optional displayed and
 * loaded callbacks. When no adapter remains, reload handling takes over.
 */
package com.garrotor.droid.foxwogx.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.garrotor.advert.AdPosition;
import com.garrotor.advert.AdSize;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.JsObject;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Inline (AdPosition.INLINE) mediation ad view; loadMiddleAd walks the adapter chain until one adapter
 * supplies a view.
 */
public class MiddleMediationAdView extends MediationAdView {

    public MiddleMediationAdView(Context context) {
        super(context);
    }

    public MiddleMediationAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleMediationAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadMiddleAd(final DisplayBlock block, final ContentItem item, final AdLoadedListener finishedListener, final AdDisplayedListener shownListener, View anchorView) {
        // The anchor is kept as a weak reference, and a null anchor leaves any earlier one in
        // place.
        if (anchorView != null) {
            this.anchorView = new WeakReference<View>(anchorView);
        }

        // With no adapters nothing loads and neither callback fires.
        if (adapters.size() == 0){
            logger.logWarningMessage("MiddleMediationAdView-constructor", "NO ADS - ad network adapters are not configured.");
            return;
        }

        JsObject annotations = null;
        if (item != null) {
            annotations = item.getAnnotations();
        }

        // No ad loads when AdUtils finds the value vervebannernone for bannerdisplay in the item's
        // annotations.
        if (annotations != null && AdUtils.hasParamValue(annotations, "bannerdisplay", "vervebannernone")) {
            logger.logDebugMessage("MiddleMediationAdView-constructor", "bannerdisplay-vervebannernone-NO ADS");
            return;
        }

        boolean needToShowTheAd = AdUtils.isVrvDisplayAd(annotations);

        // Web items get no ad unless isVrvDisplayAd accepts their annotations.
        if (item != null && item.isWeb() && needToShowTheAd == false) {
            logger.logDebugMessage("MiddleMediationAdView-constructor", "NO ADS - article is link item");
            return;
        }

        // The context is cast to Activity, so this view needs an Activity context. A tablet banner
        // is skipped on screens narrower than its pixel width.
        int screenWidth = VerveUtils.getActivityScreenWidth((Activity)getContext());
        if (adSize == AdSize.TABLET_BANNER && screenWidth < AdSize.TABLET_BANNER.getWidthInPixels(getContext())) {
            logger.logAds("MiddleMediationAdView-constructor", "NO ADS - tablet is not wide enough to show 728x90 ad");
            return;
        }

        // A start index of -1 means no load begins at all.
        final int startIndex = getQAPreviewRequestIndex();
        MediationAdListener listener = new MediationAdListener() {

            // Each loadMiddleAd call has its own listener, so a position in the chain never leaks
            // between loads.
            private int adIndex = startIndex;

            @Override
            public void onAdFailed() {
                // Example: with chain [A, B, C] starting at 0, A fails and B is disabled for this
                // size, so the index moves to 1, then 2, and C is loaded.
                adIndex ++;

                int adaptersCount = adapterNames.size();
                while (adIndex < adaptersCount && (!VerveUtils.isManagerKeyEnabled("banner", adSize.getAdRequestValue(), adapterNames.get(adIndex)))) {
                    adIndex++;
                }

                // Once past the end the chain is exhausted, and reloadIfNeeded(false) runs
                // instead.
                if (adIndex < adapters.size()) {
                    prepareAdapter(adIndex);
                    adapters.get(adIndex).loadAd(this, MiddleMediationAdView.this, adSize, block, item, false, AdPosition.INLINE, false);
                } else {
                    reloadIfNeeded(false);
                }
            }

            @Override
            public void onViewReady(View view) {
                // A beacon is sent only for views from adapters other than BannerMediationAdapter.
                // It carries extras gathered from earlier adapters, which are then cleared so they
                // are sent once.
                if (!(adapters.get(adIndex) instanceof BannerMediationAdapter)) {
                    AdUtils.sendBannerBeacon(adTrackUrl, block, item, false, AdPosition.INLINE, adSize, adExtras, null);
                    adExtras = null;
                }

                // Only INVISIBLE is switched to VISIBLE, so a GONE view stays gone.
                if (getVisibility() == View.INVISIBLE) {
                    setVisibility(View.VISIBLE);
                }

                addAdView(view);

                if (shownListener != null) {
                    shownListener.onAdDisplayed();
                }

                // On Jelly Bean the loaded callback waits one second after display, and elsewhere
                // it fires at once.
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyFinished();
                        }
                    }, 1000);
                } else {
                    notifyFinished();
                }
            }

            private void notifyFinished() {
                if (finishedListener != null) {
                    finishedListener.onAdLoaded();
                }
            }

            @Override
            public void onAdLoadedWithExtras(Map<String, String> extras) {
                // Extras count as a pass: non-empty ones are kept for a later adapter's beacon,
                // and the chain moves on.
                if (extras != null && ! extras.isEmpty()) {
                    adExtras = extras;
                }
                onAdFailed();
            }
        };

        // Only the starting adapter is loaded here, and the listener drives the rest of the chain.
        if(startIndex != -1) {
            prepareAdapter(startIndex);
            adapters.get(startIndex).loadAd(listener, this, adSize, block, item, false, AdPosition.INLINE, false);
        }
    }

    public interface AdLoadedListener {
        public void onAdLoaded();
    }

    public interface AdDisplayedListener {
        public void onAdDisplayed();
    }
}
