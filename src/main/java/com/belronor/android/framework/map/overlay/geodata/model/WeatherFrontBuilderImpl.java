/*
 * Builds a weather front from inherited polyline points and position plus a front type. Inherited
 * setters are overridden only so that chained calls stay on this builder's type.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class WeatherFrontBuilderImpl extends AbstractPolylineGeoObjectBuilder implements WeatherFrontBuilder {

    private WeatherFrontType mWeatherFrontType;

    @Override
    public WeatherFrontBuilder setGeoDataType(GeoDataType geodataType) {
        super.setGeoDataType(geodataType);

        return this;
    }

    @Override
    public WeatherFrontBuilder setPosition(LatLng position) {
        super.setPosition(position);

        return this;
    }

    @Override
    public WeatherFrontBuilder addPolylineGeoPoint(LatLng polylineGeoPoint) {
        super.addPolylineGeoPoint(polylineGeoPoint);

        return this;
    }

    @Override
    public WeatherFrontBuilder reset() {
        super.reset();

        // Clears the parent's state and the type, so a reused builder does not carry the previous
        // front's type.
        mWeatherFrontType = null;

        return this;
    }

    @Override
    public WeatherFrontBuilder setType(WeatherFrontType weatherFrontType) {
        mWeatherFrontType = weatherFrontType;

        return this;
    }

    @Override
    public WeatherFront build() {
        // An unset type reaches the front as null.
        return new WeatherFrontImpl(mPolylineGeoPoints, mPosition, mWeatherFrontType);
    }

}
