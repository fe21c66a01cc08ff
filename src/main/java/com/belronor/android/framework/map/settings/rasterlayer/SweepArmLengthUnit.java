package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * Units of a sweep arm length, with their size in metres.
 */
public enum SweepArmLengthUnit {
    METERS(1.0),
    KILOMETERS(1000.0),
    MILES(1609.344);

    private final double mMeters;

    SweepArmLengthUnit(double meters) {
        mMeters = meters;
    }

    public double toMeters(double value) {
        return value * mMeters;
    }
}
