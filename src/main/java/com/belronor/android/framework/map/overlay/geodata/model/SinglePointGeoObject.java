package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A geo object drawn at one point.
 */
public interface SinglePointGeoObject extends GeoObject {
}
