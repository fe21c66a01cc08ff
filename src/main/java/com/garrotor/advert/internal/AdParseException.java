package com.garrotor.advert.internal;

/**
 * Thrown when a required value is missing from ad JSON.
 */
public class AdParseException extends Exception {
    public AdParseException(String key) {
        super("Missing required value: " + key);
    }
}
