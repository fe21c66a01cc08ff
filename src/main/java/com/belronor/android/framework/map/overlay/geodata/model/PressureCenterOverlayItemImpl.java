package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Paint;

/**
 * Overlay item of a {@link PressureCenter}: its label paint comes from the center's type.
 */
class PressureCenterOverlayItemImpl {

    private PressureCenterOverlayItemImpl() {
    }

    static void initPressureCenterPaint(GeoOverlayItem geoOverlayItem, Paint paint, double gmsMapScaleFactor, Context context) {
        ((PressureCenter) geoOverlayItem.getGeoObject()).getType().initPaint(paint, gmsMapScaleFactor, context);
    }
}
