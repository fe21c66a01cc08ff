package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * Settings of the raster layer overlays: which map data type their tiles are asked for.
 */
class WSIMapRasterLayerOverlaySettingsImpl implements WSIMapSettings {
    private int mMapDataType = 1;

    void setMapDataType(int mapDataType) {
        mMapDataType = mapDataType;
    }

    int getMapDataType() {
        return mMapDataType;
    }
}
