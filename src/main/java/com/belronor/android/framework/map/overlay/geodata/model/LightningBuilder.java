package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

public interface LightningBuilder extends GeoObjectBuilder {
    @Override
    Lightning build();

    @Override
    LightningBuilder reset();

    @Override
    LightningBuilder setGeoDataType(GeoDataType geoDataType);

    @Override
    LightningBuilder setPosition(LatLng position);
}
