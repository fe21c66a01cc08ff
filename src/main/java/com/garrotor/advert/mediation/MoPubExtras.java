/*
 * Parcelable VerveExtras subclass with no fields of its own, so parceling and unparceling defer
 * wholly to the superclass.
 */
package com.garrotor.advert.mediation;

import android.os.Parcel;
import android.os.Parcelable;

public class MoPubExtras extends VerveExtras {

    /**
     * Used by Parcel to rebuild MoPubExtras through the protected parcel constructor, which keeps
     * the subclass type.
     */
    public static final Parcelable.Creator<MoPubExtras> CREATOR = new Parcelable.Creator<MoPubExtras>() {

        public MoPubExtras createFromParcel(Parcel in) {
            return new MoPubExtras(in);
        }

        public MoPubExtras[] newArray(int size) {
            return new MoPubExtras[size];
        }
    };

    public MoPubExtras() {
        super();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected MoPubExtras(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
