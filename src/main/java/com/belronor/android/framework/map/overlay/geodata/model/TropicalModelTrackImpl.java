package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

class TropicalModelTrackImpl extends AbstractPolylineGeoObject implements TropicalModelTrack {
    private final String mStormNumber;
    private final String mStormName;
    private final TropicalModelTrackReportType mReportType;
    private final String mFirstValidDate;
    private final String mLastValidDate;

    TropicalModelTrackImpl(List<LatLng> points, LatLng position, String stormNumber, String stormName,
                           TropicalModelTrackReportType reportType, String firstValidDate, String lastValidDate) {
        super(points, position, GeoDataType.TROPICAL_MODEL_TRACKS);
        mStormNumber = stormNumber;
        mStormName = stormName;
        mReportType = reportType;
        mFirstValidDate = firstValidDate;
        mLastValidDate = lastValidDate;
    }

    private TropicalModelTrackImpl(Parcel in) {
        super(in);
        mStormNumber = in.readString();
        mStormName = in.readString();
        int type = in.readInt();
        mReportType = type < 0 ? null : TropicalModelTrackReportType.values()[type];
        mFirstValidDate = in.readString();
        mLastValidDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mStormNumber);
        dest.writeString(mStormName);
        dest.writeInt(mReportType != null ? mReportType.ordinal() : -1);
        dest.writeString(mFirstValidDate);
        dest.writeString(mLastValidDate);
    }

    @Override
    public TropicalModelTrack asTropicalModelTrack() {
        return this;
    }

    @Override
    public int getColorResID() {
        return (mReportType != null ? mReportType : TropicalModelTrackReportType.UNKNOWN).getColorResId();
    }

    @Override
    public String getStormNumber() {
        return mStormNumber;
    }

    @Override
    public String getStormName() {
        return mStormName;
    }

    @Override
    public TropicalModelTrackReportType getReportType() {
        return mReportType;
    }

    @Override
    public String getFirstValidDate() {
        return mFirstValidDate;
    }

    @Override
    public String getLastValidDate() {
        return mLastValidDate;
    }

    public static final Parcelable.Creator<TropicalModelTrack> CREATOR = new Parcelable.Creator<TropicalModelTrack>() {
        @Override
        public TropicalModelTrack createFromParcel(Parcel in) {
            return new TropicalModelTrackImpl(in);
        }

        @Override
        public TropicalModelTrack[] newArray(int size) {
            return new TropicalModelTrack[size];
        }
    };
}
