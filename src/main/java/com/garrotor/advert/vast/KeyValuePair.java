/*
 * Stores a name and a value passed to its constructor, with no accessors.
 */
package com.garrotor.advert.vast;

/**
 * Holds a key-value pair.
 */
class KeyValuePair {
    private String name;
    private String value;

    KeyValuePair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
