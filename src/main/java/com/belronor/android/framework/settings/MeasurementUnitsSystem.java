package com.belronor.android.framework.settings;

/**
 * The units the map shows measurements in.
 */
public enum MeasurementUnitsSystem {
    ENGLISH,
    METRIC
}
