package com.belrivia.fullscreen;

import android.content.Context;

import com.belrivia.ad.AdType;
import com.belrivia.callback.AdEventListener;

/**
 * Fullscreen Interstitial Ad. This is a wrapper class for loading and showing content via the {@link com.belrivia.ad.AdManager}.
 * Set an {@link AdEventListener} and implement the onAdReady() method to know when the Ad is ready.
 * {@link AdEventListener#onAdClosed(String)} will be called once the Ad is closed allowing you to go to the
 * next part of the flow.
 */
public class InterstitialAd2 extends AdController {

    /**
     * Creates a Fullscreen Interstitial Ad
     *
     * @param context  Context
     * @param appId    App ID
     * @param listener AdEventListener that is called for all ad callbacks
     */
    public InterstitialAd2(Context context, String appId, AdEventListener listener) {
        super(context, appId, listener);
    }

    /**
     * Trigger the load of an Interstitial Ad via the {@link com.belrivia.ad.AdManager}.
     * A null or blank zone falls back to the default interstitial zone.
     *
     * @param zone Zone ID
     */
    public void showInterstitial(String zone) {

        // trim() makes a whitespace-only zone count as blank, so null, "" and "  " all use the
        // default interstitial zone. Because of this, show()'s null-zone failure is never reached
        // from here.
        if (zone == null || zone.trim().length() == 0) {
            zone = "_i";
        }

        show(zone, AdType.INTERSTITIAL);
    }

    /**
     * Trigger the load of an Interstitial Ad with markup injected from an external system via the {@link com.belrivia.ad.AdManager}.
     * A null or blank zone falls back to the default interstitial zone.
     *
     * @param zone     Zone ID
     * @param adId     The ad unit identifier
     * @param markup   The markup for the creative
     */
    public void showInterstitialWithMarkup(String zone, String adId, String markup) {

        // Same zone fallback. The adId gets no default, so a null adId still fails in
        // showWithMarkup.
        if (zone == null || zone.trim().length() == 0) {
            zone = "_i";
        }

        showWithMarkup(zone, adId, markup, AdType.INTERSTITIAL);
    }

    /**
     * Show the Interstitial Ad in the given context via the {@link com.belrivia.ad.AdManager}.
     * A null or blank zone falls back to the default interstitial zone.
     *
     * @param zone     Zone ID
     * @param context  The context of the current Activity
     */
    public void loadInterstitial(String zone, Context context) {

        // Same zone fallback. A null context still fails in load.
        if (zone == null || zone.trim().length() == 0) {
            zone = "_i";
        }

        load(zone, context, AdType.INTERSTITIAL);
    }

}
