package com.garrotor.droid.foxwogx.v2.wdt;

/**
 * Told of taps on the location rows and of changes to the location list.
 */
public interface ProgressListener {
    void onLocationClicked(int position);

    void onAddLocationClicked();

    void onLocationsChanged();
}
