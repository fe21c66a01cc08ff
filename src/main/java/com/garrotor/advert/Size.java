package com.garrotor.advert;

/**
 * A width/height pair fixed at construction. There is no range check, so zero or negative values
 * are kept as given.
 */
public class Size {

    protected final int height;
    protected final int width;

    /**
     * Create a Size with the given width and height values.
     *
     * @param width  The width.
     * @param height The height.
     */
    public Size(final int width, final int height) {
        super();
        this.width = width;
        this.height = height;
    }

    /**
     * @return The height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return The width.
     */
    public int getWidth() {
        return width;
    }
}
