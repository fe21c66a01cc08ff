package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The points of a line object, kept unmodifiable.
 */
abstract class AbstractPolylineGeoObject extends AbstractGeoObject implements PolylineGeoObject {
    private final List<LatLng> mPolylineGeoPoints;

    AbstractPolylineGeoObject(List<LatLng> points, LatLng position, GeoDataType geoDataType) {
        super(position, geoDataType);
        mPolylineGeoPoints = Collections.unmodifiableList(new ArrayList<>(points));
    }

    AbstractPolylineGeoObject(Parcel in) {
        super(in);
        int count = in.readInt();
        List<LatLng> points = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            points.add(new LatLng(in.readDouble(), in.readDouble()));
        }
        mPolylineGeoPoints = Collections.unmodifiableList(points);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mPolylineGeoPoints.size());
        for (LatLng point : mPolylineGeoPoints) {
            dest.writeDouble(point.latitude);
            dest.writeDouble(point.longitude);
        }
    }

    @Override
    public List<LatLng> getPolylineGeoPoints() {
        return mPolylineGeoPoints;
    }
}
