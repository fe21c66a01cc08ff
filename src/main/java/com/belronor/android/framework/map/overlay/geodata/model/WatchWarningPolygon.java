package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.utils.ParserUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The area of a weather watch or warning, outlined by its points. The type is the feed's numeric
 * code (a higher number is a higher priority), the subtype its code within the type, and the
 * description the alert's text.
 */
public class WatchWarningPolygon extends AbstractPolylineGeoObject {
    private final String mType;
    private final String mSubType;
    private final String mDesc;

    public WatchWarningPolygon(List<LatLng> points, LatLng position, String type, String subType, String desc) {
        super(points, position, GeoDataType.WATCH_WARNING);
        mType = type;
        mSubType = subType;
        mDesc = desc;
    }

    private WatchWarningPolygon(Parcel in) {
        super(in);
        mType = in.readString();
        mSubType = in.readString();
        mDesc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mType);
        dest.writeString(mSubType);
        dest.writeString(mDesc);
    }

    @Override
    public WatchWarningPolygon asWatchWarningPolygon() {
        return this;
    }

    public String getType() {
        return mType;
    }

    /** The type code as a number; 0 when it is not one. */
    public int getTypeAsInt() {
        return ParserUtils.intValue(mType, 0);
    }

    public String getSubType() {
        return mSubType;
    }

    public String getDesc() {
        return mDesc;
    }

    public static final Parcelable.Creator<WatchWarningPolygon> CREATOR = new Parcelable.Creator<WatchWarningPolygon>() {
        @Override
        public WatchWarningPolygon createFromParcel(Parcel in) {
            return new WatchWarningPolygon(in);
        }

        @Override
        public WatchWarningPolygon[] newArray(int size) {
            return new WatchWarningPolygon[size];
        }
    };
}
