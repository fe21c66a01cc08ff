/*
 * Requests a video interstitial in the background, stores the loaded ad in data and starts one of
 * two activities to show it. requestAd first checks on a worker whether the SDK is initialized but
 * switched off, then picks a partner keyword and may auto-initialize the SDK before calling
 * loadVideoAd. loadVideoAd hands the request to VastUtils with a VideoAdCallback, which sets or
 * clears data and forwards events to the static SHARED_INTERSTITIAL_LISTENER. That listener is
 * shared by all instances. display consumes data, so each loaded ad can be shown once.
 */
package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.config.VideoPlayerConfig;
import com.garrotor.advert.settings.ServiceLocator;
import com.garrotor.advert.vast.AdRequestListener;
import com.garrotor.advert.vast.InterstitialVideoAdActivity;
import com.garrotor.advert.vast.InterstitialVideoAdActivityTr;
import com.garrotor.advert.vast.VastUtils;
import com.garrotor.advert.vast.VideoAd;
import com.garrotor.advert.vast.VideoAdListener;
import com.garrotor.advert.vast.VideoAdRequest;
import com.garrotor.advert.vast.WeakHolder;

public final class InterstitialVideoAd extends BaseAdView<VideoAd> {

    /**
     * Static, so the listener set last by any instance receives the events of every instance, and
     * destroy clears it for all of them.
     */
    public static InterstitialVideoAdListener SHARED_INTERSTITIAL_LISTENER;
    /**
     * Boxed so that null means "never set". allowAudioOnStart is passed to VastUtils as it is,
     * null included.
     */
    private Boolean allowAudioOnStart;
    /**
     * When null at display time, display fills it from the video player config and keeps that
     * value for later displays.
     */
    private Boolean allowAutoPlay;
    /**
     * Second choice in requestAd's keyword lookup, after the request's own keyword.
     */
    String adKeyword;
    /**
     * Set by loadVideoAd and passed to whichever display activity is started.
     */
    private boolean isExampleApp;
    private String baseUrl;
    private VideoAdCallback videoCallback;
    public InterstitialVideoAd(final Context context) {
        super(context);
        // A non-Activity context fails here, before any request. requestAd later casts
        // getContext() to Activity for auto-initialization.
        checkActivityContext(context);

        // Seeds adKeyword from the SDK value, the stored keyword or the string resource. If the
        // result is empty, adKeyword stays null.
        final String partnerKeyword = ServiceUtils.getPartnerKeyword(context);
        if (!TextUtils.isEmpty(partnerKeyword)) {
            adKeyword = partnerKeyword;
        }
    }

    private void checkActivityContext(final Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be Activity!");
        }
    }

    /**
     * Only the static listener is cleared, which affects every instance; data is left as it is.
     */
    public void destroy() {
        SHARED_INTERSTITIAL_LISTENER = null;
    }

    /**
     * Display the interstitial ad if one is ready. Otherwise a warning is logged.
     */
    public void display() {
        // After the activity is started, data is cleared. A second display then only logs the
        // warning until a new ad is loaded.
        if (isAdReady()) {
            // Consulted only the first time allowAutoPlay is still null. After that the cached
            // value wins, even if the config changes.
            final VideoPlayerConfig videoPlayerConfig = VerveAdSDK.or8sd(context).getVideoPlayerConfig();
            if (allowAutoPlay == null) {
                allowAutoPlay = videoPlayerConfig.isAutoPlay();
            }
            // True starts InterstitialVideoAdActivityTr, false starts InterstitialVideoAdActivity.
            // Both receive the same ad and the isExampleApp flag.
            if (allowAutoPlay) {
                context.startActivity(InterstitialVideoAdActivityTr.createIntent(context, data, isExampleApp));
            } else {
                context.startActivity(InterstitialVideoAdActivity.createIntent(context, data, isExampleApp));
            }
            //consider destroying current ad
            data = null;
        } else {
            AdLog.logWarning("Video Interstitial Ad is not ready and cannot be displayed at the moment.");
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * A value of {@code true} means that the ad is ready to be displayed. In other words, an ad has been received and is currently available to be shown.
     *
     * @return true if the ad is ready to be shown, false if otherwise.
     */
    public boolean isAdReady() {
        // Readiness tracks data alone: notifyAdReady sets it, and notifyAdFailed and display clear
        // it.
        return null != data;
    }

    /**
     * Request an Interstitial video.
     *
     * @param request  contains additional parameters for ad loading
     */
    public void requestAd(final VideoAdRequest request) {
        // Public requests never run in admin mode.
        requestAd(request, false);
    }


    /**
     * Use this method to set the Verve Partner Keyword passed to the SDK.
     *
     * @param adKeyword the payload to be set on the ad request
     */
    public void setAdKeyword(final String adKeyword) {
        this.adKeyword = adKeyword;
    }

    /**
     * Sets new base url for ad server communication
     *
     * @param baseUrl base url of the VAST requests
     */
    public void setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Allow audio to start automatically.
     */
    public void setAllowAudioOnStart(final boolean allow) {
        allowAudioOnStart = allow;
    }

    /**
     * With regard to the video content, this method controls whether playback begins automatically or requires user interaction.
     * <p/>
     * Please note: if you don't set allowAutoPlay value, the value from the SDK settings is used.
     */
    public void setAllowAutoPlay(final boolean allow) {
        allowAutoPlay = allow;
    }

    /**
     * Defines the interstitial Ad Callback interface.
     * <p/>
     * In this object, you set the appropriate callback methods that will cue off
     * an Interstitial Ad event.
     */
    public void setInterstitialVideoAdListener(final InterstitialVideoAdListener listener) {
        SHARED_INTERSTITIAL_LISTENER = listener;
    }

    public void requestAd() {
        requestAd(new VideoAdRequest(), false);
    }

    private void requestAd(@NonNull final VideoAdRequest request, final boolean adminMode) {

        // compute runs through AsyncExecutor and its Boolean arrives in onResult. A null result
        // counts as "not off", so the request goes ahead.
        new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<Boolean>() {

            @Override
            public Boolean compute() {
                final boolean initialized = VerveAdSDK.isInitialized(context);
                final boolean on = VerveAdSDK.isOn(context);
                return initialized && !on;
            }

            @Override
            public void onResult(@Nullable final Boolean result) {
                final boolean skip = result != null ? result : false;
                // Both the SDK-off case and the not-current-activity case report reason 3 to the
                // shared listener, and no load is started.
                if (skip) {
                    AdLog.logError(context.getString(R.string.error_functionality_not_available_sdk_off));
                    if (null != SHARED_INTERSTITIAL_LISTENER) {
                        SHARED_INTERSTITIAL_LISTENER.onAdFailed(3);
                    }
                } else if (!isCurrentActivity(context)) {
                    if (null != SHARED_INTERSTITIAL_LISTENER) {
                        SHARED_INTERSTITIAL_LISTENER.onAdFailed(3);
                    }
                } else {
                    // Keyword precedence is request, then adKeyword, then the shared stored
                    // keyword. TextUtils.isEmpty treats null and "" alike. Example: request
                    // keyword "" and adKeyword "abc" give "abc".
                    final String sharedKeyword = ServiceUtils.getPartnerKeyword(context);
                    String keyword = request.getPartnerKeyword();
                    if (TextUtils.isEmpty(keyword)) {
                        keyword = adKeyword;
                    }

                    if (TextUtils.isEmpty(keyword)) {
                        keyword = sharedKeyword;
                    }

                    boolean initializing = false;

                    // If instance() throws and a keyword exists, the SDK is initialized with the
                    // Activity's application and the load moves into onInitialized. Without a
                    // keyword, only a warning is logged and the load below still runs.
                    try {
                        VerveAdSDK.instance();
                    } catch (Exception e) {
                        if (!TextUtils.isEmpty(keyword)) {
                            Log.w("VerveAdSDK", "InterstitialVideoAd - performing auto initialization...");
                            // A final copy is needed because keyword is reassigned above, and the
                            // anonymous listener can only capture effectively final locals.
                            final String partnerKeyword = keyword;
                            VerveAdSDK.initialize(((Activity) getContext()).getApplication(), keyword, VerveAdSDK.MODE_ON, new VerveAdSDK.InitializationListener() {
                                @Override
                                public void onInitialized(final VerveAdSDK verveAdSDK) {
                                    loadVideoAd(request, partnerKeyword, adminMode);
                                }
                            });
                            // Skips the direct load below, so the ad is requested once, after
                            // initialization.
                            initializing = true;
                        } else {
                            Log.w("VerveAdSDK", "InterstitialVideoAd - cannot perform auto initialization, no partner keyword is provided!");
                        }
                    }

                    if (!initializing) {
                        // otherwise just report in app keyword as new global keyword and keep going
                        if (TextUtils.isEmpty(sharedKeyword) && !TextUtils.isEmpty(keyword)) {
                            sendPartnerKeyword(keyword);
                            Log.w("VerveAdSDK", "InterstitialVideoAd - \"" + keyword + "\" is used as the global Partner Keyword.");
                        }

                        loadVideoAd(request, keyword, adminMode);
                    }
                }
            }
        });
    }

    final void loadVideoAd(@NonNull final VideoAdRequest request, @NonNull final String keyword, final boolean adminMode) {
        // When the feature is unsupported, no request is made: the listener gets reason 3 and an
        // error is logged.
        boolean allowed = VerveAdSDK.or8sd(context).getFeaturesConfig().isSupported();
        if (allowed) {
            // A case-insensitive match, so "AdSdkExample" also sets the flag.
            isExampleApp = "adsdkexample".equalsIgnoreCase(keyword);
            //prepare request
            request.setPartnerKeyword(keyword);
            // Admin mode reaches the request only if it was asked for and customQuery is
            // non-empty.
            request.setAdminModeEnabled(adminMode && !TextUtils.isEmpty(customQuery));
            request.setCustomQuery(customQuery);

            // Kept in a field so this object holds the callback strongly, while the callback
            // reaches this object only through referent.get().
            videoCallback = new VideoAdCallback(this);
            VastUtils.requestAd(context, request, baseUrl, allowAutoPlay, allowAudioOnStart, videoCallback);
        } else {
            if (null != SHARED_INTERSTITIAL_LISTENER) {
                SHARED_INTERSTITIAL_LISTENER.onAdFailed(3);
            }

            AdLog.logError(context.getString(R.string.error_feature_not_supported, context.getString(R.string.video_interstitial)));
        }
    }

    /**
     * Does nothing for an empty keyword or a null service locator.
     */
    private void sendPartnerKeyword(@Nullable final String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            final ServiceLocator serviceLocator = VerveAdSDK.al33zq(getContext());
            if (serviceLocator != null) {
                serviceLocator.getSupportSettings(context).edit(context)
                        .setPartnerKeyword(keyword)
                        .commit();
            }
        }
    }

    private void notifyAdReady(final VideoAd videoAd) {
        data = videoAd;
        if (null != SHARED_INTERSTITIAL_LISTENER) {
            SHARED_INTERSTITIAL_LISTENER.onAdReady();
        }
    }

    /**
     * Clears data, so an ad that was loaded but never displayed is dropped. Reason 0 becomes
     * onNoAdReturned, and any other reason is passed to onAdFailed.
     */
    private void notifyAdFailed(final int reason) {
        data = null;

        if (null != SHARED_INTERSTITIAL_LISTENER) {
            if (0 == reason)

            {
                SHARED_INTERSTITIAL_LISTENER.onNoAdReturned();
            } else

            {
                SHARED_INTERSTITIAL_LISTENER.onAdFailed(reason);
            }
        }
    }

    /**
     * Static, so it keeps no implicit outer reference. If the instance is gone, events are
     * ignored.
     */
    private static class VideoAdCallback extends WeakHolder<InterstitialVideoAd> implements AdRequestListener {

        VideoAdCallback(final InterstitialVideoAd instance) {
            super(instance);
        }

        @Override
        public void onAdFailed(int reason) {
            InterstitialVideoAd instance = referent.get();
            if (null != instance)

            {
                instance.notifyAdFailed(reason);
            }
        }

        @Override
        public void onAdLoaded(final VideoAd videoAd) {
            InterstitialVideoAd instance = referent.get();
            if (null != instance)

            {
                instance.notifyAdReady(videoAd);
            }
        }
    }

    /**
     * Merges both listener types, so one object can receive leave-application and video ad events.
     */
    public interface InterstitialVideoAdListener extends OnLeaveApplicationListener, VideoAdListener {
    }
}
