// Stand-in for the WSI map SDK renderer: the region matcher base of text labels; the renderer would measure the
// label with the paint its subclass sets up.
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;

abstract class AbstractTextGeoOverlayItemRegionMatcher implements GeoOverlayItemRegionMatcher {

    protected abstract void initPaint(GeoOverlayItem geoOverlayItem, Paint paint, double gmsMapScaleFactor, Context context);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
