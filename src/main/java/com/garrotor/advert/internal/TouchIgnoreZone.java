package com.garrotor.advert.internal;

import android.graphics.Point;

import com.garrotor.advert.Size;

/**
 * An area of the ad, given by its offset from the ad and its size, where touches are ignored.
 */
public class TouchIgnoreZone {
    private final Point position;
    private final Size size;

    public TouchIgnoreZone(Point position, Size size) {
        this.position = position;
        this.size = size;
    }

    public Point getPosition() {
        return position;
    }

    public Size getSize() {
        return size;
    }
}
