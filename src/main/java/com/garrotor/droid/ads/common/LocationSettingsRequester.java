package com.garrotor.droid.ads.common;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

/**
 * Asynchronous handler for checking and requesting the enabling of location settings on the device
 * <p>
 *
 */
public class LocationSettingsRequester {

    /**
     * Result types
     */
    public enum SettingsResult {
        SETTINGS_REQUEST_MADE,
        SETTINGS_ERROR
    }

    // Request code to use when launching the resolution activity
    static final int REQUEST_RESOLUTION_CODE = 112;

    /**
     * This is stored for the asynchronous callback, which reads it when the task completes.
     */
    private LocationSettingsListener listener;

    /**
     * Indicates whether settings request has already been made
     */
    private boolean settingsRequestMade = false;

    /**
     * This asks for a high-accuracy or low-power setting depending on whether fine location is
     * requested, then reacts only to failures. A satisfied check produces no callback.
     */
    private void requestLocationSettings(final Context context, LocationSettingsListener listener) {
        this.listener = listener;


        LocationRequest request = LocationRequest.create();

        /**
         * If fine location is requested, use the highest accuracy priority (100),
         * otherwise use the low power priority (104).
         */
        if (PermissionUtils.isFineLocationRequested(context)) {
            request.setPriority(100);
        } else {
             request.setPriority(104);
        }

        boolean always = true;
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request).setAlwaysShow(always);


        // Checks whether a device's system settings are properly configured for
        // the app's location needs. For example, it may determine whether a device
        // has GPS, Wi-Fi or cellular scanning enabled, which is a configurable
        // system setting.
        com.google.android.gms.location.LocationServices.getSettingsClient(context)
                .checkLocationSettings(builder.build())
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.location.LocationSettingsResponse>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse> task) {
                        try {
                            // Throws if location settings are not satisfied
                            com.google.android.gms.location.LocationSettingsResponse response = task.getResult(com.google.android.gms.common.api.ApiException.class);
                        } catch (com.google.android.gms.common.api.ApiException exception) {
                            // Status codes other than the two handled give no callback.
                            switch (exception.getStatusCode()) {
                                // Resolution required
                                case 6:

                                    // We are going to request location settings ONLY if it weren't requested before!
                                    try {
                                        // Only the first resolvable failure on this instance
                                        // reports and launches the dialog; later ones are ignored.
                                        if(!settingsRequestMade) {
                                            settingsRequestMade = true;

                                            // Location settings are not satisfied. But could be fixed by showing the
                                            // user a dialog.
                                            // Cast to a resolvable exception.
                                            com.google.android.gms.common.api.ResolvableApiException resolvable = (com.google.android.gms.common.api.ResolvableApiException) exception;
                                            // Show the dialog and check the result in onActivityResult().
                                            resolvable.startResolutionForResult((Activity) context, REQUEST_RESOLUTION_CODE);

                                            if(LocationSettingsRequester.this.listener != null) {
                                                // The listener hears SETTINGS_REQUEST_MADE only
                                                // after the dialog has been launched.
                                                LocationSettingsRequester.this.listener.onResult(SettingsResult.SETTINGS_REQUEST_MADE);
                                            }
                                        }
                                    } catch (Throwable t) {
                                        // Report the error to the listener.
                                        if(LocationSettingsRequester.this.listener != null) {
                                            LocationSettingsRequester.this.listener.onResult(SettingsResult.SETTINGS_ERROR);
                                        }
                                    }
                                    break;
                                // Settings change unavailable
                                case 8502:
                                    // Location settings are not satisfied. However, we have no way to fix the
                                    // settings so we won't show the dialog.
                                    if(LocationSettingsRequester.this.listener != null) {
                                        LocationSettingsRequester.this.listener.onResult(SettingsResult.SETTINGS_ERROR);
                                    }
                                    break;
                            }
                        }
                    }
                });
    }
    
    /**
     * A non-Activity context with a listener reports SETTINGS_ERROR, and the check does not run.
     * The resolution step casts the context to Activity.
     */
    public void checkLocationSettings(Context context, LocationSettingsListener listener) {
    	// Report an error if context is not an activity and listener is set
    	if( !(context instanceof Activity) && listener != null) {
    		listener.onResult(SettingsResult.SETTINGS_ERROR);
    		return;
    	}
    	requestLocationSettings(context, listener);
    }

}
