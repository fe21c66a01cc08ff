package com.garrotor.advert;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.advert.internal.DeviceUtils;

/**
 * Enum representing size of the interstitial and splash ads
 */
public enum FullscreenAdSize implements Parcelable {
    /**
     * Size constant representing standard interstitial ad size (320x416)
     */
    PHONE("320x416", 320, 416),
    /**
     * Size constant representing special interstitial size for tablets.
     */
    TABLET("703x1024", 703, 1024);

    public static final Parcelable.Creator<FullscreenAdSize> CREATOR = new Parcelable.Creator<FullscreenAdSize>() {
        @Override
        public FullscreenAdSize createFromParcel(Parcel source) {
            // As in AdSize, this writes into the shared enum constant instead of creating a new
            // value, so the parcel's fields apply process-wide. Reads follow the order of
            // writeToParcel.
            FullscreenAdSize value = FullscreenAdSize.values()[source.readInt()];
            value.adRequestValue = source.readString();
            value.width = source.readInt();
            value.height = source.readInt();
            return value;
        }

        @Override
        public FullscreenAdSize[] newArray(int size) {
            return new FullscreenAdSize[size];
        }
    };
    private String adRequestValue;
    private int width;
    private int height;

    /**
     * @param context Context to use.
     * @return height of the ad size in pixels
     */
    @Deprecated
    public int getAdHeight(Context context) {
        return getHeightInPixels(context);
    }

    /**
     * Sent as "size". In AdRequest, PHONE also selects ad unit "inter" and TABLET selects
     * "tinter".
     */
    public String getAdRequestValue() {
        return adRequestValue;
    }

    /**
     * @param context Context to use.
     * @return width of the ad size in pixels
     */
    @Deprecated
    public int getAdWidth(Context context) {
        return getWidthInPixels(context);
    }

    public int getHeight() {
        return height;
    }

    /**
     * Unlike AdSize, there is no MATCH_PARENT case here; the stored value is always converted.
     */
    public int getHeightInPixels(Context context) {
        return DeviceUtils.dpToPixels(context, height);
    }

    public int getWidth() {
        return width;
    }

    public int getWidthInPixels(Context context) {
        return DeviceUtils.dpToPixels(context, width);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
        dest.writeString(adRequestValue);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    FullscreenAdSize(String sizeType, int width, int height) {
        adRequestValue = sizeType;
        this.width = width;
        this.height = height;
    }
}
