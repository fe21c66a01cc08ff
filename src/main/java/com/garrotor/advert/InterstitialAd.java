package com.garrotor.advert;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.garrotor.advert.internal.ClassNames;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.MraidController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Loads one interstitial ad view and shows it in a separate activity. adView holds the view
 * from the first request until the next cleanUp or request.
 */
public final class InterstitialAd extends AdLoaderBase<InterstitialAdView> {

    /**
     * Static, so it is shared by every InterstitialAd. It is set on each request that reaches the
     * view, and emptied by cleanUp.
     */
    static WeakReference<InterstitialAdView> currentAdRef;
    private FullscreenAdSize adSize = FullscreenAdSize.PHONE;
    private InterstitialAdListener interstitialListener;
    private OnLeaveApplicationListener onLeaveAppListener;
    private MRAIDListener mraidListener;
    private boolean adminModeEnabled;
    private AdCallbacks adListenerCallback;

    public InterstitialAd(final Context context) {
        super(context, null);
    }

    public InterstitialAd(final Context context, final FullscreenAdSize size) {
        super(context, null);
        adSize = size;
    }

    public InterstitialAd(final Context context, final VerveAdApi modifiedApi) {
        super(context, modifiedApi);
    }

    public InterstitialAd(final Context context, final VerveAdApi modifiedApi, final FullscreenAdSize size) {
        super(context, modifiedApi);
        adSize = size;
    }

    /**
     * Cancels any pending request, releases the current ad view and clears the current ad reference.
     */
    public void cleanUp() {
        // adView is null before the first request, and then only the shared reference is reset.
        // cleanUp does not null adView.
        if (adView != null) {
            adView.cancelAdRequest();
            adView.releaseResources();
        }

        // This is an empty reference, not null, so get() on it returns null.
        currentAdRef = new WeakReference<>(null);
    }

    /**
     * You display the interstitial ad by calling {@link InterstitialAd#display()}.
     */
    public void display() {
        // adView is only created inside requestAd's result handling. A null value means no
        // request ever got that far.
        if (adView == null) {
            throw new IllegalStateException("Ad was already displayed. Make a new request");
        }

        // Display an Interstitial Ad only if the view isn't already attached to a parent
        if (adView.getParent() == null) {
            final Intent intent = AdActivity.createIntent(context, ClassNames.interstitialName, null, false);
            // The admin flag comes from the most recent requestAd call, so display must follow the
            // request it belongs to.
            intent.putExtra("InterstitialAdminMode", adminModeEnabled);
            context.startActivity(intent);
        }

        // This runs even when the view already has a parent, so an attached view is still told it
        // is visible.
        MraidController bridge = adView.getMraidBridge();
        if (bridge != null) {
            bridge.onWindowVisibility(View.VISIBLE);
        }
    }

    @Nullable
    public Context getContext() {
        return context;
    }


    /**
     * Returns whether the requested interstitial ad is ready to be displayed.
     */
    public boolean isAdReady() {
        // Without a view this logs a warning and returns false. Otherwise the view's
        // isAdReady result is returned.
        if (null != adView) {
            return adView.isAdReady();
        } else {
            AdLog.logWarning("Invalid API usage. The \"isAdReady\" method should only be called after requesting an Interstitial Ad and prior to it being displayed. This method is used to check whether an Ad has been received and is ready to be shown.");
            return false;
        }
    }

    /**
     * Public requests never run in admin mode.
     */
    @Override
    public void requestAd(final AdRequest request) {
        requestAd(request, false);
    }

    /**
     * Set the keyword used in the Ad request. The value set will be used when new requests
     * are initialized.
     */
    public void setAdKeyword(final String adKeyword) {
        // The keyword is only stored here. It reaches the view at the next request, and only when
        // not blank, so a blank keyword leaves the view's earlier keyword in place.
        this.adKeyword = adKeyword;
    }

    public void setInterstitialAdListener(final InterstitialAdListener listener) {
        interstitialListener = listener;
    }

    /**
     * This method lets you set the size of your Interstitial ad. The size is applied when the
     * next ad request is made.
     */
    public void setInterstitialAdSize(final FullscreenAdSize size) {
        adSize = size;
    }

    /**
     * The listener is kept for views created later, and passed to an existing view right away.
     */
    public void setMraidListener(final MRAIDListener listener) {
        this.mraidListener = listener;
        if (adView != null) {
            adView.setMraidListener(listener);
        }
    }

    public void setOnLeaveAppListener(final OnLeaveApplicationListener listener) {
        onLeaveAppListener = listener;
        if (adView != null) {
            adView.setOnLeaveAppListener(listener);
        }
    }

    /**
     * getDeclaredMethod only sees methods declared on that exact class, so this walks up through
     * the superclasses. It throws NoSuchMethodException once Object is reached without a match.
     */
    private static Method findRequestAdMethod(final Class<?> clazz, final String name) throws NoSuchMethodException {
        try {
            return clazz.getDeclaredMethod(name, AdRequest.class, boolean.class);
        } catch (NoSuchMethodException e) {
            if (clazz == Object.class) {
                throw new NoSuchMethodException();
            }
            return findRequestAdMethod(clazz.getSuperclass(), name);
        }
    }

    @Override
    void requestAd(final AdRequest request, final boolean adminMode) {
        // The SDK on/off check is computed through AsyncExecutor, and all view work happens in
        // onResult.
        new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<Boolean>() {
            @Override
            public Boolean compute() {
                return isInitializedAndOff();
            }

            public Boolean isInitializedAndOff() {
                final boolean initialized = VerveAdSDK.isInitialized(context);
                final boolean on = VerveAdSDK.isOn(context);
                // This blocks only when the SDK is initialized and switched off. An uninitialized
                // SDK still proceeds.
                return initialized && !on;
            }

            @Override
            public void onResult(@Nullable Boolean result) {
                handleResult(result);
            }

            public void handleResult(@Nullable Boolean initializedAndOff) {
                // A null result counts as not off, so the request goes ahead.
                final boolean skip = (initializedAndOff != null) ? initializedAndOff : false;
                if (skip) {
                    AdLog.logError(context.getString(R.string.error_functionality_not_available_sdk_off));
                    if (null != interstitialListener) {
                        interstitialListener.onAdFailed(new AdError(AdError.Error.INVALID_REQUEST, null));
                    }
                } else if (!isCurrentActivity(context)) {
                    if (null != interstitialListener) {
                        interstitialListener.onAdFailed(new AdError(AdError.Error.INVALID_REQUEST, null));
                    }
                } else {
                    // The view is created once and reused by later requests. Listeners set before
                    // this point are copied onto it here.
                    if (null == adView) {
                        adView = (api == null ? new InterstitialAdView(context) : new InterstitialAdView(context, api));
                        adView.setId(R.id.interstitial_ad_view);

                        if (null != mraidListener) {
                            adView.setMraidListener(mraidListener);
                        }

                        if (null != onLeaveAppListener) {
                            adView.setOnLeaveAppListener(onLeaveAppListener);
                        }
                    }

                    if (!DeviceUtils.isBlank(adKeyword)) {
                        adView.setAdKeyword(adKeyword);
                    }

                    adView.setScheme(viewScheme);
                    adView.setCustomQuery(viewCustomQuery);

                    adView.setFullscreenAdSize(adSize);
                    // The mode is recorded here so display can pass it on to the activity.
                    adminModeEnabled = adminMode;

                    // A new callback object is made for each request, and it serves as both the ad
                    // listener and the close listener.
                    adListenerCallback = new AdCallbacks();
                    adView.setAdListener(adListenerCallback);
                    adView.setCloseListener(adListenerCallback);

                    if (!adminMode)

                    {
                        // In normal mode the reference is set before the request starts. In admin
                        // mode it is set only after invoke returns without an exception.
                        currentAdRef = new WeakReference<>(adView);
                        adView.requestAd(request);
                    } else {
                        // The admin variant is reached by reflection: a requestAd(AdRequest,
                        // boolean) on the view's class or a superclass. Any exception is
                        // reported to the listener as a failed request, and currentAdRef keeps
                        // its earlier value.
                        try {
                            final Method method = findRequestAdMethod(adView.getClass(), "requestAd");
                            method.setAccessible(true);
                            method.invoke(adView, request, adminMode);
                            currentAdRef = new WeakReference<>(adView);
                        } catch (Exception e) {
                            if (null != interstitialListener) {
                                interstitialListener.onAdFailed(new AdError(AdError.Error.INVALID_REQUEST, null));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Forwards the view's events to interstitialListener, logging each one.
     */
    private class AdCallbacks implements AdListener, CloseListener {

        @Override
        public void onClose() {
            AdLog.logInfo(context.getString(R.string.info_interstitialAd_adClosed));
            if (null != interstitialListener) {
                interstitialListener.onAdClosed();
            }
        }

        @Override
        public void onAdError(final AdError error) {
            // error.getCause() must be non-null, because its message is read before the listener
            // is called.
            AdLog.logError(context.getString(R.string.error_interstitialAd_adError,
                    error.getCause().getMessage()));
            if (null != interstitialListener) {
                interstitialListener.onAdFailed(error);
            }
        }

        /**
         * A load is only logged. onAdReady fires later, in onAdPageFinished.
         */
        @Override
        public void onAdLoaded(final AdResponse response) {
            AdLog.logInfo(context.getString(R.string.info_interstitialAd_adLoaded));
        }

        @Override
        public void onAdPageFinished() {
            AdLog.logInfo(context.getString(R.string.info_interstitialAd_adReady));
            // The ad listener is removed once the page finishes, so later ad events from the view
            // no longer reach this object. The close listener stays set.
            if (null != adView)

            {
                adView.setAdListener(null);
            }
            if (null != interstitialListener)

            {
                interstitialListener.onAdReady();
            }
        }

        @Override
        public void onNoAdReturned(final AdResponse response) {
            AdLog.logInfo(context.getString(R.string.info_interstitialAd_noAdReturned));
            if (null != interstitialListener)

            {
                interstitialListener.onNoAdReturned();
            }
        }
    }
}
