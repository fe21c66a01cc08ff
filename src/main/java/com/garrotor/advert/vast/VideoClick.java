/*
 * Extends BaseUriId with an integer click type, which is parcelled after the parent's fields.
 */
package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Click URL with its click type. VideoAd groups the getUrl values by that type.
 */
public class VideoClick extends BaseUriId {

    private int clickType;

    VideoClick(String id, String url, int type) {
        // BaseUriId stores the id and URL, and VideoAd.addClickTrackings reads the URL back
        // through getUrl.
        super(id, url);
        this.clickType = type;
    }

    public int getClickType() {
        return this.clickType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields come first and clickType second, matching the Parcel constructor. Changing
        // the order on only one side would misread the data.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.clickType);
    }

    protected VideoClick(Parcel in) {
        super(in);
        this.clickType = in.readInt();
    }

    public static final Parcelable.Creator<VideoClick> CREATOR = new Parcelable.Creator<VideoClick>() {
        @Override
        public VideoClick createFromParcel(Parcel source) {
            return new VideoClick(source);
        }

        @Override
        public VideoClick[] newArray(int size) {
            return new VideoClick[size];
        }
    };
}
