package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

class LightningImpl extends AbstractGeoObject implements Lightning {

    LightningImpl(LatLng position, GeoDataType geoDataType) {
        super(position, geoDataType);
    }

    private LightningImpl(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Lightning> CREATOR = new Parcelable.Creator<Lightning>() {
        @Override
        public Lightning createFromParcel(Parcel in) {
            return new LightningImpl(in);
        }

        @Override
        public Lightning[] newArray(int size) {
            return new Lightning[size];
        }
    };
}
