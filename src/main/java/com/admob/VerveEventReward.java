/*
 * Bridges the Google Mobile Ads rewarded-video mediation adapter API to the belrivia RewardedAd.
 * initialize reads a JSON string from the "parameter" entry of the server bundle and extracts the
 * app and zone ids. It then builds the ad object with this instance as its listener and calls
 * loadAd at once, which calls the SDK's showRewarded with the zone. showVideo then calls
 * loadRewarded with the saved context. SDK events come back through the AdEventListener callbacks
 * and are posted to the main looper, each passing rewardAdapter to the mediation listener. loadAd
 * and showVideo rely on initialize having succeeded first.
 */
package com.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.belrivia.callback.AdEventListener;
import com.belrivia.fullscreen.RewardedAd;

import org.json.JSONObject;

public class VerveEventReward implements MediationRewardedVideoAdAdapter, AdEventListener {

    private Context context;
    private String appId = "";
    private String zoneId = "";

    /**
     * Set to this in initialize and passed to every listener call as the adapter argument; it is
     * null until initialize runs.
     */
    private VerveEventReward rewardAdapter;
    private MediationRewardedVideoAdListener rewardListener;
    private RewardedAd rewardAd;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void initialize(Context context, MediationAdRequest adRequest, String userId, MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle extraParameters) {
        rewardAdapter = this;
        this.context = context;
        rewardListener = listener;

        //keys
        try {
            // The JSON string sits under the "parameter" key of the bundle, not in a plain string
            // argument.
            String param = serverParameters.getString("parameter");
            JSONObject jsonObject = new JSONObject(param);

            appId = jsonObject.has("appID") ? jsonObject.getString("appID") : "";
            zoneId = jsonObject.has("zone") ? jsonObject.getString("zone") : "";

            // If either id is empty, this reports a failure and returns before rewardAd is created
            // and before loadAd runs.
            if (appId.isEmpty() | zoneId.isEmpty()) {
                // The failure is reported as an initialization failure, not a load failure, and
                // rewardAd stays null.
                if (rewardListener != null) rewardListener.onInitializationFailed(rewardAdapter, AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }

            rewardAd = new RewardedAd(context, appId, this);
            // Loading starts inside initialize. A successful start is signalled only later,
            // through onAdLoaded, when the SDK calls onAdReady.
            loadAd(adRequest,serverParameters,extraParameters);
        } catch (Exception e) {
            e.printStackTrace();
            if (rewardListener != null) rewardListener.onInitializationFailed(rewardAdapter, AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    @Override
    public boolean isInitialized() {
        // Returns false in every state, including after a successful initialize.
        return false;
    }

    @Override
    public void loadAd(MediationAdRequest adRequest, Bundle serverParameters, Bundle extraParameters) {
        // Precondition: rewardAd must have been created by a successful initialize, or this throws
        // a NullPointerException.
        rewardAd.showRewarded(zoneId);
    }


    @Override
    public void showVideo() {
        // Has the same precondition on rewardAd, and uses the context saved in initialize.
        rewardAd.loadRewarded(zoneId, context);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onAdReady(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reports a ready ad with rewardAdapter as the adapter; the null check covers
                // events that arrive before initialize.
                if(rewardListener!= null)rewardListener.onAdLoaded(rewardAdapter);
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdFailed(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Every SDK failure maps to NO_FILL for the load step, separate from the
                // initialization failures above.
                if(rewardListener!= null)rewardListener.onAdFailedToLoad(rewardAdapter,AdRequest.ERROR_CODE_NO_FILL);
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdShown(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(rewardListener!= null)rewardListener.onAdOpened(rewardAdapter);
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdClosed(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(rewardListener!= null)rewardListener.onAdClosed(rewardAdapter);
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdClicked(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(rewardListener!= null)rewardListener.onAdClicked(rewardAdapter);
            }
        };
        mainHandler.post(runnable);
    }

    /**
     * The SDK's reward event is dropped, so no reward is passed on to rewardListener.
     */
    @Override
    public void onAdRewarded(final String placementId) {

    }
}
