// Stand-in for the WSI map SDK renderer: a named raster layer (radar, satellite, traffic) that draws
// nothing; it supports the display modes it is given.
package com.belronor.android.framework.map;

import java.util.EnumSet;

public class WSIMapRasterLayer {
    private final String name;
    private final EnumSet<WSIMapRasterLayerTimeDisplayMode> timeModes;
    private final EnumSet<WSIMapRasterLayerDataDisplayMode> dataModes;

    public WSIMapRasterLayer(String name, EnumSet<WSIMapRasterLayerTimeDisplayMode> timeModes,
                             EnumSet<WSIMapRasterLayerDataDisplayMode> dataModes) {
        this.name = name;
        this.timeModes = timeModes;
        this.dataModes = dataModes;
    }

    public String getName() {
        return name;
    }

    public boolean supportsTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode mode) {
        return timeModes.contains(mode);
    }

    /** The stand-in has no legend images. */
    public boolean hasLegend() {
        return getLegendResId() != 0;
    }

    public int getLegendResId() {
        return 0;
    }

    public boolean supportsDataDisplayMode(WSIMapRasterLayerDataDisplayMode mode) {
        return dataModes.contains(mode);
    }
}
