package com.garrotor.advert;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.advert.internal.DeviceUtils;

/**
 * This enum lists sizes of ad banners which can be requested by
 * {@link AdView#loadAd(AdRequest) AdView.loadAd(AdRequest)}.
 */
public enum AdSize implements Parcelable {
    /**
     * Size constant representing standard-sized banner (320x50)
     */
    BANNER("320x50", 320, 50),
    /**
     * Size constant representing IAB banner size specifically for tablets (728x90)
     */
    TABLET_BANNER("728x90", 728, 90),

    /**
     * Size constant representing banner that is the same size as {@link #MEDIUM_RECTANGLE}.
     * Use {@link #MEDIUM_RECTANGLE} instead.
     */
    @Deprecated
    TABLET_RECTANGLE("300x250", 300, 250),

    /**
     * Size constant representing standard IAB rectangle (300x250)
     */
    MEDIUM_RECTANGLE("300x250", 300, 250);

    /**
     * An ad size constant that specifies that either width or height
     * of the ad is equal to the {@link AdView}'s width or height respectively.
     */
    public static final int MATCH_PARENT = -1;

    /**
     * Not final, because CREATOR writes into these fields.
     */
    private String adRequestValue;
    private int width;
    private int height;

    /**
     * Returns height of the ad size in pixels (px).
     *
     * @param context Context to use.
     * @return Height of the ad size in pixels or {@link AdSize#MATCH_PARENT}
     */
    @Deprecated
    public int getAdHeight(Context context) {
        return getHeightInPixels(context);
    }

    /**
     * The value sent as the request's "size" parameter. TABLET_RECTANGLE and MEDIUM_RECTANGLE both
     * send "300x250", so the server cannot tell them apart.
     */
    public String getAdRequestValue() {
        return adRequestValue;
    }

    /**
     * Returns width of the ad size in pixels (px).
     *
     * @param context Context to use.
     * @return Width of the ad size in pixels or {@link AdSize#MATCH_PARENT}
     */
    @Deprecated
    public int getAdWidth(Context context) {
        return getWidthInPixels(context);
    }

    /**
     * If the height is equal to {@value #MATCH_PARENT}, the height of the {@link AdView}
     * should be used instead.
     *
     * @return Height of the ad size or {@link AdSize#MATCH_PARENT}
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns height of the ad size in pixels (px). If the height is equal to {@link #MATCH_PARENT},
     * {@link #MATCH_PARENT} is returned, and height of the {@link AdView} should be used instead.
     *
     * @param context Context to use.
     * @return Height of the ad size in pixels or {@link AdSize#MATCH_PARENT}
     */
    public int getHeightInPixels(Context context) {
        // MATCH_PARENT is returned unconverted so callers can still detect it.
        if (height == MATCH_PARENT) {
            return MATCH_PARENT;
        }
        return DeviceUtils.dpToPixels(context, height);
    }

    /**
     * If width is equal to {@value #MATCH_PARENT}, the width of the {@link AdView}
     * should be used instead.
     *
     * @return Width of the ad size or {@link AdSize#MATCH_PARENT}
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns width of the ad size in pixels (px). If the width is equal to {@value #MATCH_PARENT},
     * {@value #MATCH_PARENT} is returned, and width of the {@link AdView} should be used instead.
     *
     * @param context Context to use.
     * @return Width of the ad size in pixels or {@link AdSize#MATCH_PARENT}
     */
    public int getWidthInPixels(Context context) {
        if (width == MATCH_PARENT) {
            return MATCH_PARENT;
        }
        return DeviceUtils.dpToPixels(context, width);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal first; CREATOR reads the fields back in this same order.
        dest.writeInt(ordinal());
        dest.writeString(adRequestValue);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Hard-coded constant names in declaration order; keep this list in step when constants are
     * added or renamed.
     */
    static String[] getEnumNames() {
        return new String[]{"BANNER", "TABLET_BANNER", "TABLET_RECTANGLE", "MEDIUM_RECTANGLE"};
    }

    public static final Parcelable.Creator<AdSize> CREATOR = new Parcelable.Creator<AdSize>() {
        @Override
        public AdSize createFromParcel(Parcel source) {
            // Enum constants are singletons, so this overwrites the fields of the shared constant
            // for the whole process instead of creating a new value. An ordinal outside values()
            // throws ArrayIndexOutOfBoundsException.
            AdSize value = AdSize.values()[source.readInt()];
            value.adRequestValue = source.readString();
            value.width = source.readInt();
            value.height = source.readInt();
            return value;
        }

        @Override
        public AdSize[] newArray(int size) {
            return new AdSize[size];
        }
    };

    AdSize(String sizeType, int width, int height) {
        adRequestValue = sizeType;
        this.width = width;
        this.height = height;
    }
}
