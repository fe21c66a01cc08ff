// Stand-in for the WSI map SDK renderer: the drawer base of storm cells; it draws nothing and only
// asks its subclass for a cell's colour.
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

abstract class AbstractStormCellBaseOverlayItemDrawerImpl implements GeoOverlayItemDrawer {

    protected abstract int getStormCellColor(StormCellBase stormCellBase);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
