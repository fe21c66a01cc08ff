/*
 * Bridges the Google Mobile Ads custom-event banner API to the belrivia BannerAdView.
 * requestBannerAd reads the app and zone ids from the JSON server parameter, builds the view with
 * this object as its AdEventListener, and starts loading the zone. The SDK then reports progress
 * through the AdEventListener callbacks. Each callback posts the matching mediation call to the
 * main looper. bannerListener and bannerView are set by the request and read later by those posted
 * runnables.
 */
package com.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.belrivia.ad.AdSize;
import com.belrivia.banner.BannerAdView;
import com.belrivia.callback.AdEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VerveEventBanner implements CustomEventBanner, AdEventListener {

    private String appId = "";
    private String zoneId = "";

    private CustomEventBannerListener bannerListener;
    private BannerAdView bannerView;
    /**
     * Bound to the main looper when the object is built, so posted runnables run on the UI thread
     * whatever thread the SDK calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, com.google.android.gms.ads.AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        // With no listener there is nowhere to report a result, so nothing is stored and no view
        // is created.
        if (listener == null) {
            return;
        }

        bannerListener = listener;

        //keys
        try {
            // serverParameter must be a JSON object string. A parse failure is printed and reported
            // to the listener, and no banner is created.
            JSONObject jsonObject = new JSONObject(serverParameter);
            // A missing key yields "" instead of throwing, which sends absence to the empty-id
            // check. For example, {"appID":"a1"} leaves zoneId as "" and the request fails with
            // INVALID_REQUEST.
            appId = jsonObject.has("appID") ? jsonObject.getString("appID") : "";
            zoneId = jsonObject.has("zone") ? jsonObject.getString("zone") : "";

            // If either id is empty, this reports a failure to the listener and returns without
            // creating a view.
            if (appId.isEmpty() | zoneId.isEmpty()) {
                bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }

            // size
            AdSize adSizeVerve = AdSize.BANNER;
            // Passing this as the listener routes load results into onAdReady and onAdFailed
            // below.
            bannerView = new BannerAdView(context, appId, adSizeVerve, this);
            bannerView.loadAd(zoneId);
        } catch (JSONException e) {
            e.printStackTrace();
            bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    @Override
    public void onDestroy() {
        // Only the view's children are removed; the fields keep their references. The null check
        // covers requests that failed before a view was built.
        if (bannerView != null) bannerView.removeAllViews();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onAdReady(final String placementId) {
        // The null check covers events that arrive before any request has stored a listener.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Hands AdMob the same view built in requestBannerAd as the ad to display.
                if (bannerListener != null) bannerListener.onAdLoaded(bannerView);
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdFailed(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Every SDK failure is reported as NO_FILL, whatever its cause; placementId is not
                // used.
                if (bannerListener != null) bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdShown(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null) bannerListener.onAdOpened();
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdClosed(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null) bannerListener.onAdClosed();
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onAdClicked(final String placementId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null) bannerListener.onAdClicked();
            }
        };
        mainHandler.post(runnable);
    }

    /**
     * Reward events have no banner counterpart and are dropped.
     */
    @Override
    public void onAdRewarded(String placementId) {

    }

}
