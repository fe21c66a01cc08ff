/*
 * Chains encrypted writes of the LAT flag, device id and source under the fixed keys that
 * LatSettings reads back.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public class LatEditor extends ForwardingEditor implements LatWriter{
    LatEditor(@NonNull EditorSession editor) {
        super(editor);
    }

    @Override
    public LatEditor setLatEnabled(boolean enabled) {
        // The boolean is written as the string "true" or "false" before encryption.
        putBoolean("LatEnabled", enabled, true);
        return this;
    }

    @Override
    public LatEditor setDeviceId(String deviceId) {
        putString("LatDeviceId", deviceId, true);
        return this;
    }

    @Override
    public LatEditor setSource(String source) {
        putString("LatSource", source, true);
        return this;
    }
}
