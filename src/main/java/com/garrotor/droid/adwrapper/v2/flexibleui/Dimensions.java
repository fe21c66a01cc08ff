/*
 * An immutable width and height pair with value equality, so it can serve as a hash key; it prints
 * as width, "x", height, e.g. 320x480.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

public final class Dimensions {

    private final int width;
    private final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o == null)
            return false;

        if (this == o)
            return true;

        if (o instanceof Dimensions) {
            Dimensions rhs = (Dimensions) o;
            result = this.width == rhs.width && this.height == rhs.height;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits before the XOR with height, so 100x50 and 50x100 hash
        // differently.
        return height ^ ((width << 16) | (width >>> 16));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

}
