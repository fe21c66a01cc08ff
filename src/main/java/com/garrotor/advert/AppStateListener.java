package com.garrotor.advert;

import android.app.Activity;

/**
 * Told of the application's state changes, with the activity shown.
 */
public interface AppStateListener {
    void onAppStateChanged(Activity activity, boolean foreground);
}
