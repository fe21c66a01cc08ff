package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * Settings of the geo data overlays: which map data type their feeds are asked for.
 */
class WSIMapGeoDataOverlaySettingsImpl implements WSIMapSettings {
    private int mMapDataType = 1;

    void setMapDataType(int mapDataType) {
        mMapDataType = mapDataType;
    }

    int getMapDataType() {
        return mMapDataType;
    }
}
