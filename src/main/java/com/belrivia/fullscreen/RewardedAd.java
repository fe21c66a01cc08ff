package com.belrivia.fullscreen;

import android.content.Context;

import com.belrivia.ad.AdType;
import com.belrivia.callback.AdEventListener;

/**
 * Fullscreen Rewarded Video Ad. This is a wrapper class for loading and showing content via the {@link com.belrivia.ad.AdManager}.
 * Set an {@link AdEventListener} and implement the onAdReady() method to know when the Ad is ready.
 * {@link AdEventListener#onAdClosed(String)} will be called once the Ad is closed allowing you to go to the
 * next part of the flow. {@link AdEventListener#onAdRewarded(String)} will be called when the Ad reward is ready to be given out.
 */
public class RewardedAd extends AdController {

    /**
     * Creates a Fullscreen Rewarded Ad
     *
     * @param context  Context
     * @param appId    App ID
     * @param listener AdEventListener that is called for all ad callbacks
     */
    public RewardedAd(Context context, String appId, AdEventListener listener) {
        super(context, appId, listener);
    }

    /**
     * Trigger the load of a Rewarded Video via the {@link com.belrivia.ad.AdManager}.
     * A null or blank zone falls back to the default rewarded zone.
     *
     * @param zone Zone ID
     */
    public void showRewarded(String zone) {

        // trim() makes a whitespace-only zone count as blank, so null, "" and "  " all use the
        // default rewarded zone. AdType.REWARDED makes show() register the listener as the
        // rewarded listener.
        if (zone == null || zone.trim().length() == 0) {
            zone = "_r";
        }

        show(zone, AdType.REWARDED);
    }

    /**
     * Trigger the load of a Rewarded Video with markup injected from an external system via the {@link com.belrivia.ad.AdManager}.
     * A null or blank zone falls back to the default rewarded zone.
     *
     * @param zone     Zone ID
     * @param adId     The ad unit identifier
     * @param markup   The markup for the creative
     */
    public void showRewardedWithMarkup(String zone, String adId, String markup) {

        // Same zone fallback. The adId gets no default, so a null adId still fails in
        // showWithMarkup.
        if (zone == null || zone.trim().length() == 0) {
            zone = "_r";
        }

        showWithMarkup(zone, adId, markup, AdType.REWARDED);
    }

    /**
     * Show the Rewarded Video in the given context via the {@link com.belrivia.ad.AdManager}.
     * A null or blank zone falls back to the default rewarded zone.
     *
     * @param zone     Zone ID
     * @param context  The context of the current Activity
     */
    public void loadRewarded(String zone, Context context) {

        // Same zone fallback. A null context still fails in load.
        if (zone == null || zone.trim().length() == 0) {
            zone = "_r";
        }

        load(zone, context, AdType.REWARDED);
    }

}
