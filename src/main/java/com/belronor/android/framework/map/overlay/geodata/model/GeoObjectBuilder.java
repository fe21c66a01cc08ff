package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

/**
 * Collects the fields of one geo object; a builder is reused, reset() empties it.
 */
public interface GeoObjectBuilder {
    GeoObjectBuilder setPosition(LatLng position);

    GeoObjectBuilder setGeoDataType(GeoDataType geoDataType);

    GeoObjectBuilder reset();

    GeoObject build();
}
