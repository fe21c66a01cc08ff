/*
 * Parcelable VerveExtras subclass that can wrap itself in a Bundle for mediation; it adds no
 * fields, so its parcel layout is entirely the superclass's.
 */
package com.garrotor.advert.mediation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra information for mediation purpose.
 *
 */
public class DFPExtras extends VerveExtras {

    /**
     * Rebuilds instances through the protected parcel constructor.
     */
    public static final Parcelable.Creator<DFPExtras> CREATOR = new Parcelable.Creator<DFPExtras>() {

        public DFPExtras createFromParcel(Parcel in) {
            return new DFPExtras(in);
        }

        public DFPExtras[] newArray(int size) {
            return new DFPExtras[size];
        }
    };

    public DFPExtras() {
        super();
    }

    /**
     * Puts the current DFPExtras in a Bundle and returns it
     *
     * @return a Bundle object
     */
    public Bundle toBundle() {

        Bundle bundle = new Bundle();
        // Lets the Bundle find DFPExtras when the stored value is unparceled.
        bundle.setClassLoader(DFPExtras.class.getClassLoader());
        // Readers must fetch the extras under this same key.
        bundle.putParcelable("Verve Ad Network", this);
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected DFPExtras(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
