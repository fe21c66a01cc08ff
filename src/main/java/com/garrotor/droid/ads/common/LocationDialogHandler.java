/*
 * Limits how often the location-settings dialog is offered. handleLocation compares a stored
 * last-shown time with now and, at most once per 24 hours, asks a fresh LocationSettingsRequester
 * to check settings and possibly launch the resolution dialog. The time is stored only when the
 * requester reports that the dialog was launched, so an error lets the next call try again.
 * handleActivityResult records the user's answer in the config manager.
 */
package com.garrotor.droid.ads.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.PageViewTracker;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

public class LocationDialogHandler {

   
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    private static final long SETTINGS_DIALOG_INTERVAL_MS = 86400000L;

    /**
     * Shares the requester's launch code so handleActivityResult recognises the dialog's result.
     */
    private static final int LOCATION_REQUEST_CODE       = LocationSettingsRequester.REQUEST_RESOLUTION_CODE;
    
    private AppLogger logger = VerveApplication.getInstance().getLogger();
   

    public void handleLocation(Context context) {
    	
    	AppPreferences appPrefs = AppPreferences.getInstance();
        
    	long lastTime = appPrefs.getLocationDialogLastShown();
    	
    	long tsNow = System.currentTimeMillis();
        
        // Strict comparison: with lastTime 0, a call at 86,400,001 ms proceeds, while a call at
        // exactly 86,400,000 ms does not.
        if (lastTime + SETTINGS_DIALOG_INTERVAL_MS < tsNow) {
        	logger.logOther("LocationDialogHandler-handleLocation", "Time criteria passed for location dialog!");
        	showSettingsDialog(context, new LocationSettingsListener() {
				@Override
				public void onResult(LocationSettingsRequester.SettingsResult result) {

					switch (result) {
						case SETTINGS_REQUEST_MADE: {
							// Location dialog was invoked! Save this event time!
							AppPreferences.getInstance().setLocationDialogLastShown(System.currentTimeMillis());
							logger.logOther("LocationDialogHandler-handleLocation", "Location dialog was shown!");
							
						} break;
						case SETTINGS_ERROR: {
							logger.logOther("LocationDialogHandler-handleLocation", "Location Settings Dialog: ERROR!");
						} break;
						default: {
						} break;
					}

				}
			});
        }
    }
    
    private void showSettingsDialog(Context context, LocationSettingsListener listener) {
    	// A new requester per call, so its once-only request guard does not carry across calls.
    	new LocationSettingsRequester().checkLocationSettings(context, listener);
    }
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, and result codes other than OK or CANCELED, are left untouched.
		if(requestCode == LOCATION_REQUEST_CODE) {
			switch (resultCode) {
			    case Activity.RESULT_OK:
			    	logger.logOther("LocationDialogHandler-handleActivityResult", "User accepted settings change!");

			    	VerveApplication.getInstance().getConfigManager().setLocationResult(PageViewTracker.LocationDialogResult.ALLOW_LOCATION);

			        break;
			    case Activity.RESULT_CANCELED:
			    	logger.logOther("LocationDialogHandler-handleActivityResult", "User denied settings change!");

			    	VerveApplication.getInstance().getConfigManager().setLocationResult(PageViewTracker.LocationDialogResult.DISALLOW_LOCATION);

			        break;
			    default:
			        break;
			}
		}
	}
}
