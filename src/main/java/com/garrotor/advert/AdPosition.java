package com.garrotor.advert;

/**
 * Position of an ad on the screen; the name is sent in ad requests.
 */
public enum AdPosition {
    UNKNOWN(""), TOP("top"), BOTTOM("bottom"), INLINE("inline"), LISTING("listing");

    private final String name;

    AdPosition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
