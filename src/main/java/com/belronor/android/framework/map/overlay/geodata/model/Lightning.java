package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A lightning strike.
 */
public interface Lightning extends SinglePointGeoObject {
}
