// Stand-in for the WSI map SDK renderer: an overlay item drawn as a line along a polyline geo object.
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PathEffect;

public interface PolylineGeoOverlayItem extends GeoOverlayItem {
    @Override
    PolylineGeoObject getGeoObject();

    int getLineColor(Context context);

    PathEffect getLineEffect();

    float getLineWidth(Resources resources);
}
