package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

/**
 * A buoy's station report: its name, the report date and time, and the readings as the feed gives
 * them (text; "*" where a reading is missing). Temperatures are in degrees Celsius, wind and gusts
 * in metres per second, visibility in kilometres, wave height in metres, the dominant wave period
 * in seconds and pressure in millibars.
 */
public class Buoy extends AbstractGeoObject implements SinglePointGeoObject {
    private final String mName;
    private final String mDate;
    private final String mTime;
    private final String mTemp;
    private final String mFeelsLike;
    private final String mDewpt;
    private final String mHumidity;
    private final String mWaterTemp;
    private final String mVisibility;
    private final String mWindSpeed;
    private final String mGustSpeed;
    private final String mWaveHt;
    private final String mWavePd;
    private final String mPressure;

    public Buoy(LatLng position,
                String name,
                String date,
                String time,
                String temp,
                String feelsLike,
                String dewpt,
                String humidity,
                String waterTemp,
                String visibility,
                String windSpeed,
                String gustSpeed,
                String waveHt,
                String wavePd,
                String pressure) {
        super(position, GeoDataType.BUOYS);
        mName = name;
        mDate = date;
        mTime = time;
        mTemp = temp;
        mFeelsLike = feelsLike;
        mDewpt = dewpt;
        mHumidity = humidity;
        mWaterTemp = waterTemp;
        mVisibility = visibility;
        mWindSpeed = windSpeed;
        mGustSpeed = gustSpeed;
        mWaveHt = waveHt;
        mWavePd = wavePd;
        mPressure = pressure;
    }

    private Buoy(Parcel in) {
        super(in);
        mName = in.readString();
        mDate = in.readString();
        mTime = in.readString();
        mTemp = in.readString();
        mFeelsLike = in.readString();
        mDewpt = in.readString();
        mHumidity = in.readString();
        mWaterTemp = in.readString();
        mVisibility = in.readString();
        mWindSpeed = in.readString();
        mGustSpeed = in.readString();
        mWaveHt = in.readString();
        mWavePd = in.readString();
        mPressure = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
        dest.writeString(mDate);
        dest.writeString(mTime);
        dest.writeString(mTemp);
        dest.writeString(mFeelsLike);
        dest.writeString(mDewpt);
        dest.writeString(mHumidity);
        dest.writeString(mWaterTemp);
        dest.writeString(mVisibility);
        dest.writeString(mWindSpeed);
        dest.writeString(mGustSpeed);
        dest.writeString(mWaveHt);
        dest.writeString(mWavePd);
        dest.writeString(mPressure);
    }

    @Override
    public Buoy asBuoy() {
        return this;
    }

    public String getName() {
        return mName;
    }

    public String getDate() {
        return mDate;
    }

    public String getTime() {
        return mTime;
    }

    public String getTemp() {
        return mTemp;
    }

    public String getFeelsLike() {
        return mFeelsLike;
    }

    public String getDewpt() {
        return mDewpt;
    }

    public String getHumidity() {
        return mHumidity;
    }

    public String getWaterTemp() {
        return mWaterTemp;
    }

    public String getVisibility() {
        return mVisibility;
    }

    public String getWindSpeed() {
        return mWindSpeed;
    }

    public String getGustSpeed() {
        return mGustSpeed;
    }

    public String getWaveHt() {
        return mWaveHt;
    }

    public String getWavePd() {
        return mWavePd;
    }

    public String getPressure() {
        return mPressure;
    }

    public static final Parcelable.Creator<Buoy> CREATOR = new Parcelable.Creator<Buoy>() {
        @Override
        public Buoy createFromParcel(Parcel in) {
            return new Buoy(in);
        }

        @Override
        public Buoy[] newArray(int size) {
            return new Buoy[size];
        }
    };
}
