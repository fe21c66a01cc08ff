package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

/**
 * Position and feed of a geo object, and their parcelling. Without a more specific rule items sort
 * north to south.
 */
abstract class AbstractGeoObject implements GeoObject {
    private final LatLng mPosition;
    private final GeoDataType mGeoDataType;

    AbstractGeoObject(LatLng position, GeoDataType geoDataType) {
        mPosition = position;
        mGeoDataType = geoDataType;
    }

    AbstractGeoObject(Parcel in) {
        mPosition = in.readInt() == 1 ? new LatLng(in.readDouble(), in.readDouble()) : null;
        int type = in.readInt();
        mGeoDataType = type < 0 ? null : GeoDataType.values()[type];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPosition != null ? 1 : 0);
        if (mPosition != null) {
            dest.writeDouble(mPosition.latitude);
            dest.writeDouble(mPosition.longitude);
        }
        dest.writeInt(mGeoDataType != null ? mGeoDataType.ordinal() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public GeoDataType getGeoDataType() {
        return mGeoDataType;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public boolean isEWSDStormCell() {
        return false;
    }

    @Override
    public EWSDStormCell asEWSDStormCell() {
        throw new UnsupportedOperationException();
    }

    @Override
    public WeatherFront asWeatherFront() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PressureCenter asPressureCenter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public StormCellBase asStormCellBase() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TropicalModelTrack asTropicalModelTrack() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Buoy asBuoy() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Tide asTide() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TrafficIncident asTrafficIncident() {
        throw new UnsupportedOperationException();
    }

    @Override
    public WatchWarningPolygon asWatchWarningPolygon() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int compareTo(GeoObject another) {
        if (another == null) {
            return 1;
        }
        LatLng other = another.getPosition();
        if (mPosition == null || other == null) {
            return mPosition == other ? 0 : (mPosition == null ? 1 : -1);
        }
        return Double.compare(other.latitude, mPosition.latitude);
    }
}
