// Stand-in for the WSI map SDK renderer (a raster layer's time display mode); not the SDK's code.
package com.belronor.android.framework.map;

public enum WSIMapRasterLayerTimeDisplayMode {
    PAST,
    FUTURE
}
