// Stand-in for the WSI map SDK renderer: an item an overlay draws on the map for a geo object.
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

public interface GeoOverlayItem extends Parcelable {
    GeoObject getGeoObject();

    Drawable getDrawable(Context context);

    default String getDescription(WSIMapSettingsHolder settings, Context context) {
        return null;
    }

    default boolean isMarkerGeoOverlayItem() {
        return false;
    }

    default MarkerGeoOverlayItem asMarkerGeoOverlayItem() {
        throw new UnsupportedOperationException();
    }

    default PolygonGeoOverlayItem asPolygonOverlayItem() {
        throw new UnsupportedOperationException();
    }
}
