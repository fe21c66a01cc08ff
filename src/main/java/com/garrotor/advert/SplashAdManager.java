package com.garrotor.advert;

import android.app.Activity;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * The SplashAdManager requests splash ads automatically when the application state changes.<br>
 * An interval can be set so that splash ads are not shown more often than that interval.<br><br>
 *
 * {@link #setInterval(int intervalMs)} sets the minimum time between splash ads, in milliseconds.<br><br>
 *
 * {@link #setTimeout(int timeoutMs)} defines the amount of time before the splash ad request is timed out.<br><br>
 *
 * {@link #setDuration(int durationMs)} defines how long the splash ad should appear on screen.<br><br>
 *
 * {@link #start()} is used to start the splash ad handling, while {@link #stop()} is used to stop the
 * handler from launching ads.
 */
public class SplashAdManager {
    
	/**
	 * 15 * 60 * 1000 = 900000 ms. Only checked for state changes that are not to the foreground.
	 */
	private int intervalMs = 15 * 60 * 1000; // 15 minutes
    private int timeoutMs = SplashAdActivity.SPLASH_AD_TIMEOUT_MS;
    private int durationMs = SplashAdActivity.SPLASH_AD_DURATION_MS;
    private boolean showSplashImageOnAppStart;
    private Category category;
    private String adKeyword;
    
    /**
     * volatile lets the double-checked locking in instance() publish a fully constructed object.
     */
    private volatile static SplashAdManager sharedInstance;

    private SplashAdManager() {
    }
    
    /**
     * Singleton implementation initializes or returns an instance of the Splash Ad Manager.
     * It is thread safe.
     *
     * @return The splash manager
     */
    public static SplashAdManager instance() {
        if (sharedInstance == null) {
            synchronized (SplashAdManager.class) {
                if (sharedInstance == null) {
                	sharedInstance = new SplashAdManager();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * Returns the current duration of the SplashAdActivity.
     *
     * @return The duration, represented in milliseconds.
     */
    public int getDuration() {
        return durationMs;
    }

    /**
     * Returns the interval represented as a time period before another splash ad "can" be shown.
     *
     * @return The interval in milliseconds.
     */
    public int getInterval() {
        return intervalMs;
    }

    /**
     * Returns the timeout used in cases where the splash ad
     * doesn't return any content in a reasonable amount of time.
     *
     * @return The timeout in milliseconds
     */
    public int getTimeout() {
        return timeoutMs;
    }

    /**
     * Sets the keyword for the splash Ad to be shown.
     *
     * @param keyword The search term to drive more relevant ads.
     */
    public void setAdKeyword(String keyword) {
    	adKeyword = keyword;
    }

    /**
     * Sets the category used for splash ad requests.
     */
    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Sets the duration of the SplashAdActivity if one is shown.
     *
     * @param durationMs The duration of the splash ad call.
     */
    public void setDuration(int durationMs) {
        // 0 is accepted here, but SplashAd passes only values above 0 to the activity, so 0 leaves
        // the activity default in place.
        checkNonNegative(durationMs);
        this.durationMs = durationMs;
    }

    /**
     * Sets the interval allocated between splash ad calls.
     *
     * @param intervalMs The interval allocated between splash ad calls.
     */
    public void setInterval(int intervalMs) {
        // 0 lets nearly every non-foreground state change request a splash ad.
        checkNonNegative(intervalMs);
        this.intervalMs = intervalMs;
    }

    /**
     * Determines whether a splash image is shown for the splash ad on app start.<br><br>
     *
     * To show the image drop a 'verve_splash.png' file into your /res/drawable directory, and a
     * 'verve_splash_land.png' file for landscape images.<br><br>
     *
     * On tablets the images 'verve_tablet_splash.png' and 'verve_tablet_splash_land.png' are used first.
     *
     * @param showSplashAdImage Set to true if you want the splash image to display before the splash ad.
     */
    public void setShowSplashImageOnAppStart(boolean showSplashAdImage) {
        this.showSplashImageOnAppStart = showSplashAdImage;
    }

    /**
     * Sets the timeout of the SplashAdActivity, which defines the timeout of the ad being retrieved.
     *
     * @param timeoutMs The timeout in milliseconds before the ad request is cancelled.
     */
    public void setTimeout(int timeoutMs) {
        // As with duration, 0 ends up as the activity's default timeout.
        checkNonNegative(timeoutMs);
        this.timeoutMs = timeoutMs;
    }

    /**
     * Starts the Splash Ad Manager so it can launch a splash ad
     * when the application state changes.
     */
    public void start() {
    	try {
    		// requireSdk throws when there is no SDK instance; the catch turns that into a logged
    		// warning.
    		VerveAdSDK sdk = requireSdk();

    		// start listening for application state changes
    		registerListener(sdk, new AppStateHandler());
    	} catch (Exception ex) {
            AdLog.logWarning("Cannot start Splash Manager: AdSdk is not initialized!");
    	}
    }

    /**
     * Stops the Splash Ad Manager preventing it to launch a splash ad.
     */
    public void stop() {
    	try {
    		VerveAdSDK sdk = requireSdk();
    		// Clears the app state listener by setting it to null.
    		registerListener(sdk, null);
    	} catch (Exception ex) {
            AdLog.logWarning("Cannot stop Splash Manager: AdSdk is not initialized!");
    	}
    }

    private void checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("Value cannot be negative!");
        }
    }

    private void registerListener(VerveAdSDK sdk, AppStateListener listener) {

        if(sdk != null) {
    		try {
    			// setAppStateListener is invoked reflectively. Any failure is ignored without
    			// logging, so start or stop can have no effect.
    			Method m = sdk.getClass().getDeclaredMethod("setAppStateListener", AppStateListener.class);
    			m.setAccessible(true);
    			m.invoke(sdk, listener);
    		} catch (Exception e) {
                // no-op
            }
    	}
    }

    private VerveAdSDK requireSdk() throws IllegalStateException {
        VerveAdSDK sdk = VerveAdSDK.instance();

        if (sdk != null) {
            return sdk;
        } else {
            throw new IllegalStateException("Verve AdSDK needs to be initialized before you can use SplashAdManager!");
        }
    }

    private class AppStateHandler implements AppStateListener {

        @Override
        public void onAppStateChanged(final Activity activity, final boolean foreground) {
            if (activity == null) {
                return;
            }

            VerveAdSDK.isOn(activity, new VerveAdSDK.IsOnCallback() {
                @Override
                public void onResult(boolean isSDKOn) {
                    boolean shouldShowSplashAd = isSDKOn && activity != null;
                    if (shouldShowSplashAd) {
                        // Foreground changes always request an ad. Other changes need more than
                        // intervalMs since the last splash. For example, a splash shown 10 minutes
                        // ago with the default 15-minute interval is skipped. With no stored time
                        // the last time is 0, so the check passes.
                        if (foreground || System.currentTimeMillis() - SplashAdActivity.getSplashAdLast(activity) > intervalMs) {
                            AdRequest adRequest = new AdRequest();                    
                            adRequest.setCategory(category);
                            SplashAd splashAd = new SplashAd(activity);
                            
                            if (!TextUtils.isEmpty(adKeyword)) {
                                splashAd.setAdKeyword(adKeyword);
                            }
                            
                            // Always passed through; SplashAd drops values of 0.
                            splashAd.setTimeout(timeoutMs);
                            splashAd.setDuration(durationMs);
                            // The splash image is only shown on foreground changes.
                            splashAd.setShowSplashImage(foreground && showSplashImageOnAppStart);
                            splashAd.requestAd(adRequest);
                        }
                    }
                }
            });
        }
    }

}
