// Stand-in for the WSI map SDK renderer: the callbacks a WSIMapView gives its host.
package com.belronor.android.framework.map;

import android.view.View;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface WSIMapViewDelegate {
    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode mode);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode mode);

    void onActiveRasterLayerTilesFrameChanged(int frameIndex, int framesCount, long timestamp);

    void onActiveRasterLayerTilesUpdateFailed();

    void onDismissGeoCalloutView();

    void onGeoOverlayUpdateFailed(WSIMapGeoOverlay overlay);

    void onGeoOverlayUpdated(WSIMapGeoOverlay overlay);

    boolean onShowGeoCalloutView(View calloutView, GeoDataType geoDataType);
}
