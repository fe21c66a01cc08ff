// Stand-in for com.google.android.gms.cast.MediaMetadata (Play services Cast, not served).
package com.google.android.gms.cast;

import android.os.Bundle;

public class MediaMetadata {
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    private final Bundle values = new Bundle();

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public String getString(String key) {
        return values.getString(key);
    }
}
