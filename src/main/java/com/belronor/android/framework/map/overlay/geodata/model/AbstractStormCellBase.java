package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * The shared fields of storm cells. Cells of equal rank sort by storm id.
 */
abstract class AbstractStormCellBase extends AbstractGeoObject implements StormCellBase {
    private final String mStormId;
    private final Date mValidTime;
    private final float mDirection;
    private final float mSpeed;
    private final int mConeAngle;
    private final int mArrowAngle;

    AbstractStormCellBase(LatLng position, GeoDataType geoDataType, String stormId, Date validTime,
                          float direction, float speed, int coneAngle, int arrowAngle) {
        super(position, geoDataType);
        mStormId = stormId;
        mValidTime = validTime;
        mDirection = direction;
        mSpeed = speed;
        mConeAngle = coneAngle;
        mArrowAngle = arrowAngle;
    }

    AbstractStormCellBase(Parcel in) {
        super(in);
        mStormId = in.readString();
        long time = in.readLong();
        mValidTime = time < 0 ? null : new Date(time);
        mDirection = in.readFloat();
        mSpeed = in.readFloat();
        mConeAngle = in.readInt();
        mArrowAngle = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mStormId);
        dest.writeLong(mValidTime != null ? mValidTime.getTime() : -1);
        dest.writeFloat(mDirection);
        dest.writeFloat(mSpeed);
        dest.writeInt(mConeAngle);
        dest.writeInt(mArrowAngle);
    }

    @Override
    public StormCellBase asStormCellBase() {
        return this;
    }

    @Override
    public String getStormId() {
        return mStormId;
    }

    @Override
    public Date getValidTime() {
        return mValidTime;
    }

    @Override
    public float getDirection() {
        return mDirection;
    }

    @Override
    public float getSpeed() {
        return mSpeed;
    }

    @Override
    public int getConeAngle() {
        return mConeAngle;
    }

    @Override
    public int getArrowAngle() {
        return mArrowAngle;
    }

    @Override
    public int compareTo(GeoObject another) {
        if (another instanceof StormCellBase && mStormId != null && ((StormCellBase) another).getStormId() != null) {
            return mStormId.compareTo(((StormCellBase) another).getStormId());
        }
        return super.compareTo(another);
    }
}
