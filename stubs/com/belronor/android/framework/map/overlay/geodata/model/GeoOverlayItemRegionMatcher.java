// Stand-in for the WSI map SDK renderer: tells whether an overlay item touches a map region (the renderer asks it).
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcelable;

public interface GeoOverlayItemRegionMatcher extends Parcelable {
}
