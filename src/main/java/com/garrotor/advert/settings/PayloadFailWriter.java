package com.garrotor.advert.settings;

/**
 * Writes of the PayloadFail store, implemented by PayloadFailEditor.
 */
public interface PayloadFailWriter {
}
