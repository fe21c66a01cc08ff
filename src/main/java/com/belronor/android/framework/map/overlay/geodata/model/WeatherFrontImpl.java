package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

class WeatherFrontImpl extends AbstractPolylineGeoObject implements WeatherFront {
    private final WeatherFrontType mType;

    WeatherFrontImpl(List<LatLng> points, LatLng position, WeatherFrontType type) {
        super(points, position, GeoDataType.WEATHER_FRONTS);
        mType = type;
    }

    private WeatherFrontImpl(Parcel in) {
        super(in);
        mType = WeatherFrontType.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt((mType != null ? mType : WeatherFrontType.NONE).ordinal());
    }

    @Override
    public WeatherFront asWeatherFront() {
        return this;
    }

    @Override
    public WeatherFrontType getType() {
        return mType;
    }

    public static final Parcelable.Creator<WeatherFront> CREATOR = new Parcelable.Creator<WeatherFront>() {
        @Override
        public WeatherFront createFromParcel(Parcel in) {
            return new WeatherFrontImpl(in);
        }

        @Override
        public WeatherFront[] newArray(int size) {
            return new WeatherFront[size];
        }
    };
}
