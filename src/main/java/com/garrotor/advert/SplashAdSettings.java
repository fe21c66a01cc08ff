package com.garrotor.advert;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.garrotor.advert.settings.ServiceLocator;

/**
 * Static methods to get and set whether the application is paused for a splash ad.
 */
public final class SplashAdSettings {

    /**
     * Callback interface used for notifying the caller of the boolean value of a
     * check operation ran asynchronously.
     */
    @Keep
    public interface GetSettingsValueCallback {

        /**
         * Called once the check operations has finished.
         * @param value resulting value of a check operation
         */
        void onValueReceived(boolean value);
    }

    /**
     * Holds only static methods and is not meant to be instantiated.
     */
    private SplashAdSettings() {
    }

    /**
     * Checks if Splash ad is paused.
     * @param context android context
     * @param callback is notified when operation is finished
     */
    public static void isPausedForSplashAd(final Context context, final GetSettingsValueCallback callback) {
    	// Reads storage asynchronously. The callback receives false when storage is unavailable or
    	// the result is null.
    	new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<Boolean>() {
    		@Override
    		public Boolean compute() {
    			return isPaused();
    		}

    		public Boolean isPaused() {
    			ServiceLocator storage = VerveAdSDK.al33zq(context);				
    			return storage != null && storage.getSplashAdSettings(context).isPaused();
    		}

    		@Override
    		public void onResult(@Nullable Boolean data) {
    			if (callback != null) {
    				// "data" can be null here so we need to handle it
    				callback.onValueReceived(data != null ? data.booleanValue() : false);
    			}
    		}
    	});
    }

    /**
     * Sets whether the application is paused for a splash ad.
     * 
     * @param context of caller
     * @param isPaused true if paused for the splash ad
     */
    public static void setPausedForSplashAd(final Context context, boolean isPaused) {
    	// Writes asynchronously and reports nothing back. Nothing is saved when storage is
    	// unavailable.
    	new AsyncExecutor().executeSet(isPaused, new AsyncExecutor.SetCallback<Boolean>() {
	       	@Override
	       	public void onResult(Boolean data) {
	       		ServiceLocator storage = VerveAdSDK.al33zq(context);				

	       		if (storage != null) {
	       			storage.getSplashAdSettings(context).edit(context).setPaused(data.booleanValue()).apply();
	       		}
	       	}
	       });
    }
}
