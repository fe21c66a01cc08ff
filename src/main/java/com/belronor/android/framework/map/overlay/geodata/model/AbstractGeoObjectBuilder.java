package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

/**
 * Position and feed of the object being built.
 */
abstract class AbstractGeoObjectBuilder implements GeoObjectBuilder {
    LatLng position;
    GeoDataType geoDataType;

    @Override
    public GeoObjectBuilder setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    @Override
    public GeoObjectBuilder setGeoDataType(GeoDataType geoDataType) {
        this.geoDataType = geoDataType;
        return this;
    }

    @Override
    public GeoObjectBuilder reset() {
        position = null;
        geoDataType = null;
        return this;
    }
}
