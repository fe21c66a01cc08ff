/*
 * Bridges the Google Mobile Ads custom-event interstitial API to the belrivia InterstitialAd2.
 * requestInterstitialAd parses the app and zone ids from the JSON server parameter, builds the ad
 * object with this instance as its AdEventListener, and calls its showInterstitial with the zone.
 * showInterstitial later calls the SDK's loadInterstitial with the zone and the saved context. SDK
 * events arrive through the AdEventListener callbacks, and each one posts the matching mediation
 * call to the main looper. The request must run first, because it sets context, zoneId,
 * interstitialAd and the listener that every later step reads.
 */
package com.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.belrivia.callback.AdEventListener;
import com.belrivia.fullscreen.InterstitialAd2;

import org.json.JSONException;
import org.json.JSONObject;

public class VerveEventInterstitial implements CustomEventInterstitial, AdEventListener {

    /**
     * Saved by the request for use in showInterstitial, which receives no context of its own.
     */
    private Context context;
    private String appId = "";
    private String zoneId = "";

    private CustomEventInterstitialListener interstitialListener;
    private InterstitialAd2 interstitialAd;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        this.context = context;
        // Stored before parsing so that every failure path below can report through it. A null
        // listener is allowed here and is checked at each use.
        interstitialListener = listener;

        //keys
        try {
            // On a JSON failure the listener is told the request failed and nothing further runs.
            JSONObject jsonObject = new JSONObject(serverParameter);
            // Absent keys become "". For example, {"zone":"z9"} gives appId "", so the empty-id
            // check below rejects the request.
            appId = jsonObject.has("appID") ? jsonObject.getString("appID") : "";
            zoneId = jsonObject.has("zone") ? jsonObject.getString("zone") : "";
        } catch (JSONException e) {
            e.printStackTrace();
            if (interstitialListener != null) {
                interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }

        // Reports a failure to the listener and returns without creating interstitialAd.
        if (appId.isEmpty() | zoneId.isEmpty()) {
            if (interstitialListener != null) {
                interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }

        // This instance is the SDK's event listener, so ready and failed results come back through
        // onAdReady and onAdFailed.
        interstitialAd = new InterstitialAd2(context, appId, this);
        interstitialAd.showInterstitial(zoneId);
    }

    @Override
    public void showInterstitial() {
        // Returns silently when no ad object exists, for example after a request that failed its
        // parse or id check.
        if (interstitialAd == null || zoneId == null) return;
        interstitialAd.loadInterstitial(zoneId, context);
    }

    /**
     * Lifecycle calls are no-ops; interstitialAd and the listener stay referenced.
     */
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
                // No view is passed, unlike the banner path; the SDK presents the ad itself.
                if (interstitialListener != null) interstitialListener.onAdLoaded();
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdFailed(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Every SDK failure maps to NO_FILL; the placementId argument is ignored.
                if (interstitialListener != null) interstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdShown(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A shown event is reported to AdMob as opened.
                if (interstitialListener != null) interstitialListener.onAdOpened();
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdClosed(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) interstitialListener.onAdClosed();
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdClicked(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) interstitialListener.onAdClicked();
            }
        };
        mainHandler.post(runnable);
    }

    /**
     * Reward events have no interstitial counterpart and are dropped.
     */
    @Override
    public void onAdRewarded(String placementId) {

    }
}
