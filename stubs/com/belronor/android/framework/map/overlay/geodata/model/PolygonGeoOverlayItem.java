// Stand-in for the WSI map SDK renderer: an overlay item drawn as a filled area, in the style the settings give it.
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

public interface PolygonGeoOverlayItem extends GeoOverlayItem {

    Style getStyle(WSIMapSettingsHolder settings);

    @Override
    default PolygonGeoOverlayItem asPolygonOverlayItem() {
        return this;
    }

    /** Colours the area is drawn in. */
    final class Style {
        public final int fillColor;

        public Style(int fillColor) {
            this.fillColor = fillColor;
        }
    }
}
