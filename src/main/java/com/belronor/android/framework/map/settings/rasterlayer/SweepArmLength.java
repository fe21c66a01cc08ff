package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * The length of a radar's sweep arm (its range) in a unit.
 */
public class SweepArmLength {
    private final SweepArmLengthUnit mUnit;
    private final double mValue;

    public SweepArmLength(SweepArmLengthUnit unit, double value) {
        mUnit = unit;
        mValue = value;
    }

    public SweepArmLengthUnit getUnit() {
        return mUnit;
    }

    public double getValue() {
        return mValue;
    }

    /** e.g. 230 km gives 230000. */
    public float getSweepArmLengthInMeters() {
        return (float) mUnit.toMeters(mValue);
    }
}
