/*
 * Parses an "&"-separated list of key=value pairs into five radar settings and carries them
 * between components as a Parcelable. The String constructor requires all five keys. The Parcel
 * constructor, reached through CREATOR, reads the values back in the order writeToParcel writes
 * them.
 */
package com.garrotor.droid.foxwogx.v2.wsiweather;

import android.os.Parcel;
import android.os.Parcelable;

public class WsiRadarParameters implements Parcelable {

    /**
     * Thrown for a null string, a pair with no value, an unparsable number, or any of the five
     * keys missing.
     */
    public class InvalidParametersException extends Throwable {
        private static final long serialVersionUID = 1L;

        public InvalidParametersException() {
            super("Invalid parameters");
        }
    }

    public static final Parcelable.Creator<WsiRadarParameters> CREATOR = new Parcelable.Creator<WsiRadarParameters>() {
        public WsiRadarParameters createFromParcel(Parcel in) {
            return new WsiRadarParameters(in);
        }

        public WsiRadarParameters[] newArray(int size) {
            return new WsiRadarParameters[size];
        }
    };

    private String memberId;

    private String mapId;

    private double latitude;

    private double longitude;

    private int radius;

    /**
     * Unknown keys are ignored, and a repeated key overwrites the earlier value. For example
     * "memberID=a&mapID=b&latitude=40.7&longitude=-74&radius=50" fills all five. "radius=" splits
     * to just ["radius"], so reading pair[1] throws and becomes InvalidParametersException. Text
     * before the first key, such as "?memberID", stays part of that key and matches nothing.
     */
    public void parse(String url) throws InvalidParametersException {
        if (url == null) {
            throw new InvalidParametersException();
        }

        // make sure we have everything
        boolean fields[] = new boolean[5];

        String[] pairs = url.split("&");
        for (String pairString : pairs) {
            String[] pair = pairString.split("=");
            try {
                if (pair[0].equals("memberID")) {
                    memberId = pair[1];
                    fields[0] = true;
                } else if (pair[0].equals("mapID")) {
                    mapId = pair[1];
                    fields[1] = true;
                } else if (pair[0].equals("latitude")) {
                    latitude = Double.valueOf(pair[1]);
                    fields[2] = true;
                } else if (pair[0].equals("longitude")) {
                    longitude = Double.valueOf(pair[1]);
                    fields[3] = true;
                } else if (pair[0].equals("radius")) {
                    radius = Integer.parseInt(pair[1]);
                    fields[4] = true;
                }
            } catch (NumberFormatException e) {
                throw new InvalidParametersException();
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new InvalidParametersException();
            }
        }

        // check what was parsed
        for (boolean field : fields) {
            if (!field) {
                throw new InvalidParametersException();
            }
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMapId() {
        return mapId;
    }

    public String getMemberId() {
        return memberId;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the read order in the Parcel constructor; reordering either side shifts every
     * later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberId);
        dest.writeString(mapId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(radius);
    }

    public WsiRadarParameters(String url) throws InvalidParametersException {
        parse(url);
    }

    private WsiRadarParameters(Parcel in) {
        memberId = in.readString();
        mapId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readInt();
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Radius is the only value with a setter; the others come only from parsing or from a Parcel.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }
}
