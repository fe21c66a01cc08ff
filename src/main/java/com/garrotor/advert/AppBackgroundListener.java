package com.garrotor.advert;

import android.app.Activity;

/**
 * Told when the application goes to the background (null) or comes back (the top activity).
 */
public interface AppBackgroundListener {
    void onAppBackgroundStateChanged(Activity topActivity);
}
