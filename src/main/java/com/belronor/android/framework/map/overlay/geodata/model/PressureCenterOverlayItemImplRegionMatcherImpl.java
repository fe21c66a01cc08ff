/*
 * Matches pressure-center text items against a map region by reusing its parent's text matching
 * and supplying only the paint setup, which it takes from the item's own paint initializer so that
 * measuring agrees with drawing.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

class PressureCenterOverlayItemImplRegionMatcherImpl extends AbstractTextGeoOverlayItemRegionMatcher {

    static final GeoOverlayItemRegionMatcher instance = new PressureCenterOverlayItemImplRegionMatcherImpl();

    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR = new Parcelable.Creator<GeoOverlayItemRegionMatcher>() {

        @Override
        public GeoOverlayItemRegionMatcher createFromParcel(Parcel source) {
            // The matcher keeps no instance state, so unparcelling returns the shared instance and
            // reads nothing from the parcel.
            return instance;
        }

        @Override
        public GeoOverlayItemRegionMatcher[] newArray(int size) {
            return new GeoOverlayItemRegionMatcher[size];
        }
    };

    @Override
    protected void initPaint(GeoOverlayItem geoOverlayItem, Paint paint, double gmsMapScaleFactor, Context context) {
        PressureCenterOverlayItemImpl.initPressureCenterPaint(geoOverlayItem, paint, gmsMapScaleFactor, context);
    }

}
