// Stand-in for the WSI map SDK renderer: the overlay item base of storm cells; it keeps its cell.
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

abstract class AbstractStormCellBaseOverlayItemImpl implements GeoOverlayItem {
    private final SinglePointGeoObject mGeoObject;

    AbstractStormCellBaseOverlayItemImpl(SinglePointGeoObject object) {
        mGeoObject = object;
    }

    AbstractStormCellBaseOverlayItemImpl(Parcel in) {
        mGeoObject = in.readParcelable(AbstractStormCellBaseOverlayItemImpl.class.getClassLoader());
    }

    @Override
    public SinglePointGeoObject getGeoObject() {
        return mGeoObject;
    }

    protected abstract GeoOverlayItemDrawer getDrawer();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mGeoObject, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
