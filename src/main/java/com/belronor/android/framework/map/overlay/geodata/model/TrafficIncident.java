package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

/**
 * A traffic incident: its kind, its severity (0 lowest to 3 highest) and its start and end times as
 * the feed gives them ("MM/dd/yyyy hh:mm:ss a").
 */
public class TrafficIncident extends AbstractGeoObject implements SinglePointGeoObject {
    private final TrafficIncidentType mType;
    private final int mSeverity;
    private final String mStartTime;
    private final String mEndTime;

    public TrafficIncident(LatLng position, TrafficIncidentType type, int severity, String startTime, String endTime) {
        super(position, GeoDataType.TRAFFIC_INCIDENTS);
        mType = type;
        mSeverity = severity;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    private TrafficIncident(Parcel in) {
        super(in);
        mType = TrafficIncidentType.values()[in.readInt()];
        mSeverity = in.readInt();
        mStartTime = in.readString();
        mEndTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mType.ordinal());
        dest.writeInt(mSeverity);
        dest.writeString(mStartTime);
        dest.writeString(mEndTime);
    }

    @Override
    public TrafficIncident asTrafficIncident() {
        return this;
    }

    public TrafficIncidentType getType() {
        return mType;
    }

    /** The severity's name; a severity outside the known levels gives an empty text. */
    public String getSeverityStr(Context context) {
        String[] names = context.getResources().getStringArray(R.array.traffic_incident_severities);
        return mSeverity >= 0 && mSeverity < names.length ? names[mSeverity] : "";
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public static final Parcelable.Creator<TrafficIncident> CREATOR = new Parcelable.Creator<TrafficIncident>() {
        @Override
        public TrafficIncident createFromParcel(Parcel in) {
            return new TrafficIncident(in);
        }

        @Override
        public TrafficIncident[] newArray(int size) {
            return new TrafficIncident[size];
        }
    };
}
