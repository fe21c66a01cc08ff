// Stand-in for the WSI map SDK renderer: a named raster layer (radar, satellite, traffic) that draws
// nothing; it supports the display modes it is given.
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.rasterlayer.SweepArmLength;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class WSIMapRasterLayer {
    private final String name;
    private final EnumSet<WSIMapRasterLayerTimeDisplayMode> timeModes;
    private final EnumSet<WSIMapRasterLayerDataDisplayMode> dataModes;
    private final Map<String, String> dataProviderParameters;
    private final Layer layer = new Layer();

    /** The drawing state of the layer: its radar sweep arm. */
    public static class Layer {
        private boolean sweepingRadarEnabled;
        private float sweepArmTransparency = 1.0f;
        private SweepArmLength sweepArmLength;

        public boolean isSweepingRadarEnabled() {
            return sweepingRadarEnabled;
        }

        public float getSweepArmTransparency() {
            return sweepArmTransparency;
        }

        public void setSweepArmTransparency(float transparency) {
            sweepArmTransparency = transparency;
        }

        public SweepArmLength getSweepArmLength() {
            return sweepArmLength;
        }

        void setSweepArm(SweepArmLength length, float transparency) {
            sweepingRadarEnabled = true;
            sweepArmLength = length;
            sweepArmTransparency = transparency;
        }
    }

    public WSIMapRasterLayer(String name, EnumSet<WSIMapRasterLayerTimeDisplayMode> timeModes,
                             EnumSet<WSIMapRasterLayerDataDisplayMode> dataModes) {
        this.name = name;
        this.timeModes = timeModes;
        this.dataModes = dataModes;
        this.dataProviderParameters = Collections.emptyMap();
    }

    /** A radar layer (one site or the mosaic), its tessera id given as the data provider's "layer" parameter. */
    public WSIMapRasterLayer(String name, String tesseraId, EnumSet<WSIMapRasterLayerTimeDisplayMode> timeModes,
                             EnumSet<WSIMapRasterLayerDataDisplayMode> dataModes) {
        this.name = name;
        this.timeModes = timeModes;
        this.dataModes = dataModes;
        Map<String, String> params = new HashMap<>();
        params.put("layer", tesseraId);
        this.dataProviderParameters = Collections.unmodifiableMap(params);
    }

    public Layer getLayer() {
        return layer;
    }

    public Map<String, String> getDataProviderParameters() {
        return dataProviderParameters;
    }

    /** The first tessera id of the layer's data, "" when it has none. */
    public String getFirstTesseraId() {
        String id = dataProviderParameters.get("layer");
        return id != null ? id : "";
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
