package com.belrivia.ad.pojos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the ad's brand name, which JsonAdLoader fills from the copy object's brandName field, and
 * makes it Parcelable.
 */
public class Copy implements Parcelable {

    private String brandName;

    public Copy() {

    }

    protected Copy(Parcel in) {
        brandName = in.readString();
    }

    public static final Creator<Copy> CREATOR = new Creator<Copy>() {
        @Override
        public Copy createFromParcel(Parcel in) {
            return new Copy(in);
        }

        @Override
        public Copy[] newArray(int size) {
            return new Copy[size];
        }
    };

    /**
     * Returns the brand name; there is no separate title field.
     */
    public String getTitle() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single string written here is the one the Parcel constructor reads back.
        dest.writeString(brandName);
    }
}
