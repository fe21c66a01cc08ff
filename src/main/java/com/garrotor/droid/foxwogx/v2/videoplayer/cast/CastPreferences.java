package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists the cast connection info (session id, route id, Wi-Fi SSID) so that an interrupted
 * session can be rejoined. A null value removes the key.
 */
class CastPreferences {
    private static final String PREFERENCES_NAME = "cast_preferences";

    private final SharedPreferences preferences;

    CastPreferences(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    String getString(String key) {
        return preferences.getString(key, null);
    }

    void putString(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }
}
