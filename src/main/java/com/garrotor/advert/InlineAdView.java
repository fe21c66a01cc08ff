package com.garrotor.advert;

import android.content.Context;
import android.util.AttributeSet;

/**
 * InlineAdView is an AdView that uses the medium rectangle ad size by default
 * and can notify a listener when an ad has been loaded.
 */
public class InlineAdView extends AdView {

    /**
     * Interface used for receiving event when InlineAdView has been loaded.
     */
    public interface OnInlineAdLoadedListener {
        void onInlineAdLoaded();
    }

    /**
     * Public field, so assigning it directly has the same effect as setOnInlineAdLoadedListener.
     * Null means no callback.
     */
    public OnInlineAdLoadedListener onInlineAdLoadedListener;

    /**
     * Creates InlineAdView using Android's AttributeSet.
     */
    public InlineAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the AdView constructor and replaces its default size with MEDIUM_RECTANGLE.
        initAdSize();
    }

    /**
     * See {@link AdView#AdView(Context)}
     */
    public InlineAdView(Context context) {
        super(context);
        initAdSize();
    }

    private void initAdSize() {
        adSize = AdSize.MEDIUM_RECTANGLE;
    }

    /**
     * Creates InlineAdView with service-specific data.
     */
    public InlineAdView(Context context, VerveAdApi verveAdApi) {
        super(context, verveAdApi);
        initAdSize();
    }

    @Override
    protected void notifyAdLoaded(AdResponse response) {
        // The inline listener fires before AdView's own load notification.
        if (onInlineAdLoadedListener != null) {
            onInlineAdLoadedListener.onInlineAdLoaded();
        }
        super.notifyAdLoaded(response);
    }

    /**
     * Utility method for setting the click listener and the ad listener in one call.
     */
    public void setListeners(AdClickedListener adClickedListener, AdListener listener) {
        setAdClickedListener(adClickedListener);
        setAdListener(listener);
    }

    /**
     * Register on event listener to be notified when inline view was loaded.
     */
    public void setOnInlineAdLoadedListener(OnInlineAdLoadedListener onInlineAdLoadedListener) {
        this.onInlineAdLoadedListener = onInlineAdLoadedListener;
    }
}
