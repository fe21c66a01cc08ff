// Stand-in for the WSI map SDK renderer: the region matcher base of tokenized polylines; the renderer would take a
// token processor from it, run its tokenizer and ask the processor isInRegion().
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.os.Parcel;

import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.google.android.gms.maps.model.LatLngBounds;

abstract class AbstractTokenizedPolylineGeoOverlayItemRegionMatcher implements GeoOverlayItemRegionMatcher {

    interface RegionMatchingPolylineGeoOverlayItemTokenProcessor
            extends PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor {
        boolean isInRegion();
    }

    protected abstract RegionMatchingPolylineGeoOverlayItemTokenProcessor getPolylineTokenProcessor(
            PolylineGeoOverlayItem item, LatLngBounds bounds, WSIMapProjection projection, int msPerPixel,
            Context context);

    protected abstract void releasePolylineTokenProcessor(RegionMatchingPolylineGeoOverlayItemTokenProcessor tokenProcessor);

    protected abstract double getTokenEtalonLength(PolylineGeoOverlayItem item);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
