package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of line objects: the points in order, and the position, which is the first point unless
 * set.
 */
abstract class AbstractPolylineGeoObjectBuilder extends AbstractGeoObjectBuilder {
    List<LatLng> mPolylineGeoPoints = new ArrayList<>();
    LatLng mPosition;
    GeoDataType mGeoDataType;

    @Override
    public GeoObjectBuilder setPosition(LatLng position) {
        super.setPosition(position);
        mPosition = position;
        return this;
    }

    @Override
    public GeoObjectBuilder setGeoDataType(GeoDataType geoDataType) {
        super.setGeoDataType(geoDataType);
        mGeoDataType = geoDataType;
        return this;
    }

    public GeoObjectBuilder addPolylineGeoPoint(LatLng polylineGeoPoint) {
        mPolylineGeoPoints.add(polylineGeoPoint);
        if (mPosition == null) {
            mPosition = polylineGeoPoint;
        }
        return this;
    }

    /** The built object keeps the list, so a new one is started rather than cleared. */
    @Override
    public GeoObjectBuilder reset() {
        super.reset();
        mPolylineGeoPoints = new ArrayList<>();
        mPosition = null;
        mGeoDataType = null;
        return this;
    }
}
