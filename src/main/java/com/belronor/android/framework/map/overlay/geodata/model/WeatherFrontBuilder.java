package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

public interface WeatherFrontBuilder extends GeoObjectBuilder {
    @Override
    WeatherFrontBuilder setGeoDataType(GeoDataType geodataType);

    @Override
    WeatherFrontBuilder setPosition(LatLng position);

    WeatherFrontBuilder addPolylineGeoPoint(LatLng polylineGeoPoint);

    @Override
    WeatherFrontBuilder reset();

    WeatherFrontBuilder setType(WeatherFrontType weatherFrontType);

    @Override
    WeatherFront build();
}
