// Stand-in for the WSI map SDK renderer: an overlay item drawn as its drawable (a marker) at its geo object's point.
package com.belronor.android.framework.map.overlay.geodata.model;

public interface MarkerGeoOverlayItem extends GeoOverlayItem {
    @Override
    default boolean isMarkerGeoOverlayItem() {
        return true;
    }

    @Override
    default MarkerGeoOverlayItem asMarkerGeoOverlayItem() {
        return this;
    }
}
