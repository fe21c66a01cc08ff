package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A high or low pressure center.
 */
public interface PressureCenter extends SinglePointGeoObject {
    PressureCenterType getType();

    int getPressureMillibars();

    String getSource();

    String getValidTimeStr();
}
