/*
 * Validates fullscreen ad requests and forwards them to the AdManager singleton. show and
 * showWithMarkup register the main-thread listener for the ad's type and then call AdManager's
 * load methods with FULLSCREEN size. load records this controller in currentAd and asks AdManager
 * to show the zone. Invalid input is reported through the listener rather than thrown.
 */
package com.belrivia.fullscreen;

import android.content.Context;

import com.belrivia.ad.AdManager;
import com.belrivia.ad.AdSize;
import com.belrivia.ad.AdType;
import com.belrivia.ad.pojos.AdMarkup;
import com.belrivia.callback.AdEventListener;

public class AdController {

    /**
     * Never null after construction, because it wraps the caller's listener, which itself may be
     * null.
     */
    private MainThreadAdListener listener;
    private String appId;
    private Context context;
    // Ad that is currently being shown; cleared when it is closed
    public static AdController currentAd;

    public AdController(Context context, String appId, AdEventListener listener) {
        this.listener = new MainThreadAdListener(listener);
        this.appId = appId;
        this.context = context;
    }

    public void show(String zone, AdType adType) {
        // This also fails when the constructor got a null context or app ID, not only when the
        // zone is null.
        if (zone == null || context == null || appId == null) {
            if (listener != null) {
                listener.onAdFailed("No zone");
            }
            return;
        }

        // Any type other than REWARDED, even null, uses the interstitial listener slot.
        if (adType == AdType.REWARDED) {
            AdManager.getInstance().setRewardedListener(listener);
        } else {
            AdManager.getInstance().setInterstitialListener(listener);
        }
        AdManager.getInstance().loadAd(appId, context, zone, adType, AdSize.FULLSCREEN);

    }

    /**
     * Unlike show, this does not check the context or app ID, and the markup may be null.
     */
    public void showWithMarkup(String zone, String id, String markup, AdType adType) {
        if (zone == null || id == null) {
            if (listener != null) {
                listener.onAdFailed("No zone/id");
            }
            return;
        }

        AdMarkup adMarkup = new AdMarkup(id, markup);
        if (adType == AdType.REWARDED) {
            AdManager.getInstance().setRewardedListener(listener);
        } else {
            AdManager.getInstance().setInterstitialListener(listener);
        }
        AdManager.getInstance().loadAdInBackground(appId, context, zone, adMarkup, adType, AdSize.FULLSCREEN);

    }

    public void load(String zone, Context context, AdType adType) {
        if (zone == null || context == null) {
            if (listener != null) {
                // The zone is passed as the failure argument, so a null zone yields a null
                // argument, which MainThreadAdListener does not forward.
                listener.onAdFailed(zone);
            }
            return;
        }

        currentAd = this;

        AdManager.getInstance().showAd(zone, context, adType);
    }

    public MainThreadAdListener getListener() {
        return listener;
    }

}
