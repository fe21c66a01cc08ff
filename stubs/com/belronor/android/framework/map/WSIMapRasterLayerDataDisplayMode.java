// Stand-in for the WSI map SDK renderer (a raster layer's data display mode); not the SDK's code.
package com.belronor.android.framework.map;

public enum WSIMapRasterLayerDataDisplayMode {
    STATIC,
    LOOPING
}
