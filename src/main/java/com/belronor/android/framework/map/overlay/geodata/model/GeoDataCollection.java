package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.List;

/**
 * The geo objects of one feed update, sorted, with whether the overlays must redraw even when
 * nothing changed.
 */
public interface GeoDataCollection {
    GeoDataType getGeoDataType();

    List<GeoObject> getGeoObjects();

    boolean shouldAlwaysUpdateOverlays();
}
