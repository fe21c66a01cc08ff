/*
 * Pairs a tracking URL with a numeric event code. The event name is converted once, at
 * construction, through VastParsers.TrackingEventParser.parseEventType, and VideoAd.addTrackings
 * later groups URLs by that code.
 */
package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.VisibleForTesting;

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public class Tracking implements Parcelable {
    private String url;
    private int event;

    Tracking(String event, String text) {
        this.url = text;
        // Storing the name as an int lets it be parcelled with writeInt and used directly as a map
        // key.
        this.event = VastParsers.TrackingEventParser.parseEventType(event);
    }

    public String getUrl() {
        return this.url;
    }

    public int getEvent() {
        return this.event;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is url and then event, as the Parcel constructor reads them back.
        dest.writeString(this.url);
        dest.writeInt(this.event);
    }

    protected Tracking(Parcel in) {
        this.url = in.readString();
        this.event = in.readInt();
    }

    public static final Parcelable.Creator<Tracking> CREATOR = new Parcelable.Creator<Tracking>() {
        @Override
        public Tracking createFromParcel(Parcel source) {
            return new Tracking(source);
        }

        @Override
        public Tracking[] newArray(int size) {
            return new Tracking[size];
        }
    };
}
