package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

public interface TropicalModelTrackBuilder extends GeoObjectBuilder {
    @Override
    TropicalModelTrackBuilder setGeoDataType(GeoDataType geodataType);

    @Override
    TropicalModelTrackBuilder setPosition(LatLng position);

    TropicalModelTrackBuilder addPolylineGeoPoint(LatLng polylineGeoPoint);

    @Override
    TropicalModelTrackBuilder reset();

    TropicalModelTrackBuilder setStormNumber(String stormNumber);

    TropicalModelTrackBuilder setStormName(String name);

    TropicalModelTrackBuilder setReportType(TropicalModelTrackReportType reportType);

    TropicalModelTrackBuilder setFirstValidDate(String firstValidDate);

    TropicalModelTrackBuilder setLastValidDate(String lastValidDate);

    @Override
    TropicalModelTrack build();
}
