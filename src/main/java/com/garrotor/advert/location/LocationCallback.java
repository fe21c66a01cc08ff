package com.garrotor.advert.location;

import android.location.Location;

/**
 * Implemented by LocationProvider; fix false makes it recompute the location time.
 */
interface LocationCallback {
    /**
     * Called when a new location is available
     */
    void onLocation(Location location, boolean fix);

    /**
     * Called when location collection failed
     */
    void onFailure();
}
