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
    private static final int REQUEST_RESOLUTION_CODE = 112;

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


        LocationRequest request = LocationRequest.a0();

        /**
         * If fine location is requested, use the highest accuracy priority (100),
         * otherwise use the low power priority (104).
         */
        if (PermissionUtils.isFineLocationRequested(context)) {
            request.o(100);
        } else {
             request.o(104);
        }

        boolean always = true;
        LocationSettingsRequest.a_2 builder = new LocationSettingsRequest.a_2().a(request).a(always);


        // Checks whether a device's system settings are properly configured for
        // the app's location needs. For example, it may determine whether a device
        // has GPS, Wi-Fi or cellular scanning enabled, which is a configurable
        // system setting.
        com.google.android.gms.location.m.c(context)
                .a(builder.a())
                .a(new e.b.b.c.q.e_2<com.google.android.gms.location.n>() {
                    @Override
                    public void a(@NonNull e.b.b.c.q.l<com.google.android.gms.location.n> task) {
                        try {
                            // Throws if location settings are not satisfied
                            com.google.android.gms.location.n response = task.a(com.google.android.gms.common.api.b_2.class);
                        } catch (com.google.android.gms.common.api.b_2 exception) {
                            // Status codes other than the two handled give no callback.
                            switch (exception.a()) {
                                // Resolution required
                                case 6:

                                    // We are going to request location settings ONLY if it weren't requested before!
                                    try {
                                        // Only the first resolvable failure on this instance
                                        // reports and launches the dialog; later ones are ignored.
                                        if(!settingsRequestMade) {
                                            if(LocationSettingsRequester.this.listener != null) {
                                                // The listener hears SETTINGS_REQUEST_MADE before
                                                // the dialog launches, so it is reported even if the
                                                // cast or the launch then throws and is swallowed.
                                                LocationSettingsRequester.this.listener.onResult(SettingsResult.SETTINGS_REQUEST_MADE);
                                            }

                                            settingsRequestMade = true;

                                            // Location settings are not satisfied. But could be fixed by showing the
                                            // user a dialog.
                                            // Cast to a resolvable exception.
                                            com.google.android.gms.common.api.p resolvable = (com.google.android.gms.common.api.p) exception;
                                            // Show the dialog and check the result in onActivityResult().
                                            resolvable.a((Activity) context, REQUEST_RESOLUTION_CODE);
                                        }
                                    } catch (Throwable t) {
                                        // Ignore the error.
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
     * A non-Activity context with a listener reports SETTINGS_ERROR, but the check still runs
     * afterwards. The resolution step casts the context to Activity.
     */
    public void checkLocationSettings(Context context, LocationSettingsListener listener) {
    	// Report an error if context is not an activity and listener is set
    	if( !(context instanceof Activity) && listener != null) {
    		listener.onResult(SettingsResult.SETTINGS_ERROR);
    	}
    	requestLocationSettings(context, listener);
    }

}
