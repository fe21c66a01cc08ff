// Stand-in for the WSI map SDK renderer: the polyline overlay item base; it keeps its geo object and leaves the
// drawing to the renderer (no drawable of its own).
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

abstract class AbstractPolylineGeoOverlayItem implements PolylineGeoOverlayItem {
    private final PolylineGeoObject mGeoObject;

    AbstractPolylineGeoOverlayItem(PolylineGeoObject object) {
        mGeoObject = object;
    }

    AbstractPolylineGeoOverlayItem(Parcel in) {
        mGeoObject = in.readParcelable(AbstractPolylineGeoOverlayItem.class.getClassLoader());
    }

    @Override
    public PolylineGeoObject getGeoObject() {
        return mGeoObject;
    }

    @Override
    public Drawable getDrawable(Context context) {
        return null;
    }

    protected abstract GeoOverlayItemRegionMatcher getRegionMatcher();

    protected abstract GeoOverlayItemDrawer getDrawer();

    public abstract String getDescription(WSIMapSettingsHolder settings, Context context);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mGeoObject, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
