package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

class PressureCenterImpl extends AbstractGeoObject implements PressureCenter {
    private final PressureCenterType mType;
    private final int mPressureMillibars;
    private final String mSource;
    private final String mValidTimeStr;

    PressureCenterImpl(LatLng position, GeoDataType geoDataType, PressureCenterType type, int pressureMillibars,
                       String source, String validTimeStr) {
        super(position, geoDataType);
        mType = type;
        mPressureMillibars = pressureMillibars;
        mSource = source;
        mValidTimeStr = validTimeStr;
    }

    private PressureCenterImpl(Parcel in) {
        super(in);
        mType = PressureCenterType.values()[in.readInt()];
        mPressureMillibars = in.readInt();
        mSource = in.readString();
        mValidTimeStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt((mType != null ? mType : PressureCenterType.NONE).ordinal());
        dest.writeInt(mPressureMillibars);
        dest.writeString(mSource);
        dest.writeString(mValidTimeStr);
    }

    @Override
    public PressureCenter asPressureCenter() {
        return this;
    }

    @Override
    public PressureCenterType getType() {
        return mType;
    }

    @Override
    public int getPressureMillibars() {
        return mPressureMillibars;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    @Override
    public String getValidTimeStr() {
        return mValidTimeStr;
    }

    public static final Parcelable.Creator<PressureCenter> CREATOR = new Parcelable.Creator<PressureCenter>() {
        @Override
        public PressureCenter createFromParcel(Parcel in) {
            return new PressureCenterImpl(in);
        }

        @Override
        public PressureCenter[] newArray(int size) {
            return new PressureCenter[size];
        }
    };
}
