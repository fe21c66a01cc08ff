package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;

/**
 * Decides which parsed geo objects an overlay keeps.
 */
public interface GeoOverlayFilter {
    /** @return true to keep the object */
    boolean filter(GeoObject geoObject);
}
