package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A weather front line.
 */
public interface WeatherFront extends PolylineGeoObject {
    WeatherFrontType getType();
}
