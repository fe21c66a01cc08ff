package com.garrotor.advert.internal.properties;

import java.util.Arrays;

/**
 * Thrown when a property gets a value outside the allowed ones.
 */
public class InvalidPropertyException extends Exception {
    public InvalidPropertyException(String property, String value, String[] allowed) {
        super("Invalid value '" + value + "' for " + property + ", allowed: " + Arrays.toString(allowed));
    }
}
