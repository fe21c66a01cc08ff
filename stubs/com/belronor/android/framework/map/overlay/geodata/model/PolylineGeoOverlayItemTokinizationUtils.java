// Stand-in for the WSI map SDK renderer: the polyline tokenizer; only the token processor type its callers name.
package com.belronor.android.framework.map.overlay.geodata.model;

final class PolylineGeoOverlayItemTokinizationUtils {

    private PolylineGeoOverlayItemTokinizationUtils() {
    }

    interface PolylineGeoOverlayItemTokenProcessor {
        boolean stopProcessing();
    }
}
