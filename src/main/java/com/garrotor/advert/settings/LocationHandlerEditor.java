/*
 * Stores the dwell flag and the attempt count, both encrypted, under the keys that
 * LocationHandlerSettings reads back.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public class LocationHandlerEditor extends ForwardingEditor implements LocationHandlerWriter{
    LocationHandlerEditor(@NonNull EditorSession editor) {
        super(editor);
    }

    @Override
    public LocationHandlerEditor setActive(boolean isDwell) {
        putBoolean("DwellValue", isDwell, true);
        return this;
    }

    @Override
    public LocationHandlerEditor setAttempts(int value) {
        // The int is written as its decimal string.
        putInt("FibonacciValue", value, true);
        return this;
    }
}
