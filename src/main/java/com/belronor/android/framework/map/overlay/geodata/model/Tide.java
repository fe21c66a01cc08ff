package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tide station and its coming tide events, as three lists read side by side: the event's time
 * (date text), its type (e.g. high or low tide) and its height in metres.
 */
public class Tide extends AbstractGeoObject implements SinglePointGeoObject {
    private final String mName;
    private final List<String> mTideTimes;
    private final List<String> mTideTypes;
    private final List<String> mTideHeights;

    public Tide(LatLng position, String name, List<String> tideTimes, List<String> tideTypes, List<String> tideHeights) {
        super(position, GeoDataType.TIDES);
        mName = name;
        mTideTimes = Collections.unmodifiableList(new ArrayList<>(tideTimes));
        mTideTypes = Collections.unmodifiableList(new ArrayList<>(tideTypes));
        mTideHeights = Collections.unmodifiableList(new ArrayList<>(tideHeights));
    }

    private Tide(Parcel in) {
        super(in);
        mName = in.readString();
        mTideTimes = Collections.unmodifiableList(in.createStringArrayList());
        mTideTypes = Collections.unmodifiableList(in.createStringArrayList());
        mTideHeights = Collections.unmodifiableList(in.createStringArrayList());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
        dest.writeStringList(mTideTimes);
        dest.writeStringList(mTideTypes);
        dest.writeStringList(mTideHeights);
    }

    @Override
    public Tide asTide() {
        return this;
    }

    public String getName() {
        return mName;
    }

    public List<String> getTideTimes() {
        return mTideTimes;
    }

    public List<String> getTideTypes() {
        return mTideTypes;
    }

    public List<String> getTideHeights() {
        return mTideHeights;
    }

    public static final Parcelable.Creator<Tide> CREATOR = new Parcelable.Creator<Tide>() {
        @Override
        public Tide createFromParcel(Parcel in) {
            return new Tide(in);
        }

        @Override
        public Tide[] newArray(int size) {
            return new Tide[size];
        }
    };
}
