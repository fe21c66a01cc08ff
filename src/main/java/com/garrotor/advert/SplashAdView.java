package com.garrotor.advert;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The SplashAdView class represents a view used for displaying Verve splash ads from the SplashAdActivity delegate.
 * <br><br>
 *
 * When setting the SplashAdListener you get notified when the ad is ready or has failed.
 */
public class SplashAdView extends AdView {

	/**
	 * Set by handlePageFinished and cleared by error or no-ad. SplashAdActivity.showAd checks it
	 * before adding this view.
	 */
	private boolean adReady = false;
    private SplashAdListener splashListener;
	
	/**
     * Default constructor
     * @param context - the activity
     * @param attrs - layout attributes
     */
    public SplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor turns on fullscreenMode.
        this.fullscreenMode = true;
    }

    /**
     * Used to construct a splash ad view.
     *
     * @param context The calling activity
     */
    public SplashAdView(Context context) {
        super(context);
        this.fullscreenMode = true;
    }

    /**
     * Used to construct a splash ad view that requests ads with the given keyword.
     *
     * @param context The calling activity
     * @param adKeyword The keyword of the ad requests
     */
    public SplashAdView(Context context, String adKeyword) {
        super(context);
        this.fullscreenMode = true;
        setAdKeyword(adKeyword);
    }

    /**
     * Used to construct a splash ad view with a custom api.
     *
     * @param context The calling activity
     * @param api The verve api
     */
    public SplashAdView(Context context, VerveAdApi api) {
        super(context, api);
        this.fullscreenMode = true;
    }

    @Override
    boolean getDefaultVisibility() {
        return false;
    }

    /**
     * Notifies the listener that the ad has returned an error.
     *
     * @param error The Error object that was raised.
     */
    @Override
    protected void notifyAdError(AdError error) {

    	// Cleared before super notifies, so anything reached from super already sees the ad as not
    	// ready.
    	adReady = false;
        super.notifyAdError(error);
        
        if (splashListener != null) {
            splashListener.onAdFailed();
        }
    }

    /**
     * Notifies the listener that no ad was returned.
     *
     * @param response The result type of the request.<br>
     */
	@Override
	protected void notifyNoAdReturned(AdResponse response) {
	    adReady = false;
	    super.notifyNoAdReturned(response);

		if (splashListener != null) {
			splashListener.onAdFailed();
		}
	}

    /**
     * Marks the ad as ready and notifies the listener.
     */
	@Override
	protected void handlePageFinished() {
        // Set before super and splashListener run, so isAdReady() is already true inside
        // onAdReady.
        adReady = true;
		super.handlePageFinished();

		if (splashListener != null) {
			splashListener.onAdReady();
		}
	}

    /**
     * Gets the splash ad size.
     *
     * @return The set splash ad size.
     */
    public FullscreenAdSize getSplashAdSize() {
    	// Returns whatever setSplashAdSize stored. SplashAd sets it only on views it creates
    	// itself.
    	return fullscreenSize;
    }

    /**
     * Indicates when the splash ad is ready for viewing.
     *
     * @return true if the splash ad is ready, false otherwise
     */
    public boolean isAdReady() {
        return adReady;
    }

    /**
     * Sets the SplashAdListener callback that will be invoked when the ad is ready or if it failed.
     *
     * @param splashListener the splash ad listener
     */
    public void setSplashAdListener(SplashAdListener splashListener) {
    	this.splashListener = splashListener;
    }

    /**
     * Sets the splash ad size.
     *
     * @param splashAdSize The ad size, used to determine which type of fullscreen ad to retrieve.
     */
    public void setSplashAdSize(FullscreenAdSize splashAdSize) {
    	fullscreenSize = splashAdSize;
    }
}
