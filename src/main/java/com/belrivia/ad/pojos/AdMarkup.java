/*
 * Pairs an id with a markup string and makes the pair Parcelable. Both fields are set only in the
 * constructors, and the Parcel constructor reads id then markup, the order writeToParcel writes
 * them.
 */
package com.belrivia.ad.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class AdMarkup implements Parcelable {

    private String id;
    private String markup;

    public AdMarkup(String id, String markup) {
        this.id = id;
        this.markup = markup;
    }

    protected AdMarkup(Parcel in) {
        id = in.readString();
        markup = in.readString();
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<AdMarkup> CREATOR = new Creator<AdMarkup>() {
        @Override
        public AdMarkup createFromParcel(Parcel in) {
            return new AdMarkup(in);
        }

        @Override
        public AdMarkup[] newArray(int size) {
            return new AdMarkup[size];
        }
    };

    public String getMarkup() {
        return markup;
    }

    public String getId() {
        return id;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(markup);
    }
}
