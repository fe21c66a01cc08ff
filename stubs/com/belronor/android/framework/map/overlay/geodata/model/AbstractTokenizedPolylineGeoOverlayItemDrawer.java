// Stand-in for the WSI map SDK renderer: the drawer base of tokenized polylines; the renderer would take a token
// processor from it and run its tokenizer over the projected polyline.
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

abstract class AbstractTokenizedPolylineGeoOverlayItemDrawer implements GeoOverlayItemDrawer {

    protected abstract PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor getPolylineTokenProcessor(
            PolylineGeoOverlayItem item, int index, WSIMapProjection projection, RenderOverlayTaskCallback callback,
            Canvas canvas, double scale, WSIMapSettingsHolder settingsHolder, Context context);

    protected abstract void releasePolylineTokenProcessor(PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor tokenProcessor);

    protected abstract double getTokenEtalonLength(PolylineGeoOverlayItem item);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
