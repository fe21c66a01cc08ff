package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.garrotor.advert.internal.DeviceUtils;

import java.lang.ref.WeakReference;

/**
 * Splash Ad class. This class is used to request ads that are shown in a SplashAdActivity over the whole application screen.
 *
 * <pre>{@code
 * SplashAd ad = new SplashAd(activity);
 * AdRequest req = new AdRequest();
 * ad.requestAd(req);
 * }</pre>
 */
public final class SplashAd extends AdLoaderBase<SplashAdView> {

    /** Stores the last SplashAdView which created the SplashAdActivity. */
    static WeakReference<SplashAdView> lastView = new WeakReference<>(null);

    /**
     * Set through setSplashAdListener. Every callback in AdEventHandler skips it when it is null.
     */
    private SplashAdListener listener;

    /**
     * True only when listener is a SplashAdResultListener, so the casts in AdEventHandler cannot
     * fail.
     */
    private boolean hasResultListener;

    /**
     * Defaults to 0. Only values above 0 are put on the intent, so 0 or a negative value leaves
     * the activity defaults of SPLASH_AD_TIMEOUT_MS and SPLASH_AD_DURATION_MS.
     */
    private int timeout;
    private int duration;
    private boolean showSplashImage;

    /**
     * Creates a new SplashAd object.
     *
     * @param activity A non-null activity
     */
    public SplashAd(Activity activity) {
        super(activity, null);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Obtains the ad size for this ad class, which is used to determine which type of fullscreen ad to retrieve.
     *
     * @return The ad size, can be FullscreenAdSize.PHONE or FullscreenAdSize.TABLET
     */
    public FullscreenAdSize getSplashAdSize() {
        // Picks the tablet fullscreen format when DeviceUtils.isTablet says so. The result is only
        // applied to a SplashAdView newly created in requestAd.
        if (DeviceUtils.isTablet(context)) {
            return FullscreenAdSize.TABLET;
        } else {
            return FullscreenAdSize.PHONE;
        }
    }

    /**
     * Requests an ad without an {@link AdRequest}.<br>
     * Use {@link #requestAd(AdRequest adRequest)} to pass request parameters.
     */
    public void requestAd() {
        // Passing null makes SplashAdActivity fall back to a new AdRequest.
        requestAd(null, false);
    }

    /**
     * Sets the keyword for the ad to be shown.
     *
     * @param query The keyword for the ad.
     */
    public void setAdKeyword(String query) {
        this.adKeyword = query;
    }

    /**
     * Sets the duration of the SplashAdActivity in milliseconds.<br>
     * Only values greater than 0 are passed to the SplashAdActivity.
     *
     * @param durationMs - The duration of the splash ad in milliseconds.
     */
    public void setDuration(int durationMs) {
        duration = durationMs;
    }

    /**
     * Determines whether the splash ad will show an image or not.<br><br>
     *
     * For portrait images, drop an image named verve_splash.png into the res/drawable folder. <br>
     * For landscape images, drop an image named verve_splash_land.png into the res/drawable folder. <br><br>
     *
     * For tablets, drop an image named verve_tablet_splash.png for portrait images and <br>
     * an image named verve_tablet_splash_land.png for landscape images. <br><br>
     *
     * @param showSplashImage - If true, it will show an image while waiting for the splash ad.
     */
    public void setShowSplashImage(boolean showSplashImage) {
        this.showSplashImage = showSplashImage;
    }

    /**
     * Sets the SplashAdListener callback that will be invoked when the ad has been loaded or if an error occurs.
     *
     * @param listener - SplashAd listener interface to connect logic to the splash ad.
     */
    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;

        // A SplashAdResultListener receives the detailed error and no-ad callbacks
        hasResultListener = listener instanceof SplashAdResultListener;
    }

    /**
     * Sets the timeout of the SplashAdActivity. This value defines the timeout of the ad being retrieved.<br>
     * Only values greater than 0 are passed to the SplashAdActivity.
     *
     * @param timeoutMs The timeout in millisecond before the ad is cancelled.
     */
    public void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }

    /**
     * Creates a new SplashAd object with a custom api object.
     *
     * @param context - A non-null context
     * @param api - An instance of the Verve API
     */
    public SplashAd(Context context, VerveAdApi api) {
        super(context, api);
    }

    /**
     * Requests an ad to be loaded and displayed in a SplashAdActivity. The ad will be loaded asynchronously in the background.<br>
     * Typically {@link SplashAdListener#onAdReady()} method will be called when the ad is available.<br>
     * Otherwise {@link SplashAdListener#onAdFailed()} method will be called when an ad is not returned or an ad error occurs.<br>
     *
     * @param adRequest The parameters for the requested ad.
     */
    @Override
    public void requestAd(AdRequest adRequest) {
        requestAd(adRequest, false);
    }

    /**
     * Requests an ad, optionally in admin mode.
     */
    @Override
    @SuppressWarnings("WeakerAccess")
    void requestAd(final AdRequest adRequest, final boolean adminMode) {

        // Store context reference in a local final variable
        // because it's being used within the callback below.
        final Context context = getContext();

        // The view is built and the activity started only after this SDK state check returns.
        new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<Boolean>() {
            @Override
            public Boolean compute() {
                // true when the SDK is initialized but turned off
                boolean initialized = VerveAdSDK.isInitialized(context);
                boolean on = VerveAdSDK.isOn(context);
                return initialized && !on;
            }

            @Override
            public void onResult(@Nullable Boolean result) {
                // A null result counts as false, so the request goes on.
                if (result == null ? false : result) { // Handles the "null-result"
                    AdLog.logError(context.getString(R.string.error_functionality_not_available_sdk_off));
                    return;
                }

                // Checks if the SplashAd is allowed to show.
                if (!isCurrentActivity(context)) {
                    return;
                }

                // Reuses a view still held from an earlier request. The id, size, scheme, custom
                // query and click listener below are applied only to a newly created view.
                SplashAdView savedView = lastView.get();
                SplashAdView currentView = savedView;

                if (savedView != null) {
                    adView = savedView;
                } else {
                    // previous view has been cleared (this can be expected)
                    currentView = api == null ? new SplashAdView(context) : new SplashAdView(context, api);
                    adView = currentView;
                    adView.setId(R.id.splash_ad_view);
                    adView.setSplashAdSize(getSplashAdSize());

                    // Set scheme and custom query
                    adView.setScheme(viewScheme);
                    adView.setCustomQuery(viewCustomQuery);

                    // Consume ad clicks.
                    adView.setAdClickedListener(new AdClickedListener() {
                        @Override
                        public boolean onAdClicked(Ad ad, Uri uri) {
                            return true;
                        }
                    });
                }

                // Sets listener on currentView
                currentView.setAdListener(new AdEventHandler());

                // Sets extra query on currentView
                if (!DeviceUtils.isBlank(adKeyword)) {
                    // Blank keywords are skipped, so a reused view keeps any keyword set on it
                    // earlier.
                    currentView.setAdKeyword(adKeyword);
                }

                // Stores currentView in static memory
                lastView = new WeakReference<>(currentView);

                // start the splash ad activity
                if (adView.getParent() == null) {
                    // A new SplashAdActivity is started only when the view has no parent. A view
                    // already placed in a running activity just gets the new listener and keyword.
                    SplashAdActivity.IntentBuilder builder = new SplashAdActivity.IntentBuilder(context);
                    // Values of 0 or below are not sent, so the activity keeps its own defaults.
                    if (timeout > 0) {
                        builder.setTimeout(timeout);
                    }

                    if (duration > 0) {
                        builder.setDuration(duration);
                    }

                    if (adRequest != null) {
                        builder.setAdRequest(adRequest);
                    }

                    builder.setShowSplashImage(showSplashImage);

                    // adminMode is always written to the intent; it is false for the public
                    // requestAd overloads.
                    context.startActivity(builder.setAdminMode(adminMode).build());
                }
            }
        });
    }

    /**
     * Passes AdView events on to the SplashAdListener. A SplashAdResultListener receives the error
     * or response, while a plain SplashAdListener only gets onAdFailed.
     */
    private class AdEventHandler implements AdListener {

        @Override
        public void onAdError(AdError error) {
            // Requires the AdError to carry a cause, since getCause() is dereferenced directly.
            AdLog.logError(context.getString(R.string.error_splashAd_adError, error.getCause().getMessage()));

            if (listener != null) {
                if (hasResultListener) {
                    ((SplashAdResultListener) listener).onAdError(error);
                } else {
                    listener.onAdFailed();
                }
            }
        }

        @Override
        public void onAdLoaded(AdResponse response) {
            AdLog.logInfo(context.getString(R.string.info_splashAd_adLoaded));
        }

        @Override
        public void onAdPageFinished() {
            AdLog.logInfo(context.getString(R.string.info_splashAd_adReady));

            // The ad page has finished loading, stop listening for ad events.
            if (adView != null) {
                // After detaching, later errors or no-ad events from this view no longer reach the
                // listener.
                adView.setAdListener(null);
            }

            if (listener != null) {
                // onAdReady is called for both listener kinds.
                listener.onAdReady();
            }
        }

        @Override
        public void onNoAdReturned(AdResponse response) {
            AdLog.logInfo(context.getString(R.string.info_splashAd_noAdReturned));

            if (listener != null) {
                if (hasResultListener) {
                    ((SplashAdResultListener) listener).onNoAdReturned(response);
                } else {
                    listener.onAdFailed();
                }
            }
        }
    }
}
