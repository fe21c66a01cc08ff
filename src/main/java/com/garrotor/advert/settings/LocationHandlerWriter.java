package com.garrotor.advert.settings;

/**
 * Writes of the LocationHandler store, implemented by LocationHandlerEditor.
 */
public interface LocationHandlerWriter {
    LocationHandlerWriter setActive(boolean isDwell);
    LocationHandlerWriter setAttempts(int value);
}
