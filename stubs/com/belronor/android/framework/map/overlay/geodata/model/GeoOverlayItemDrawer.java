// Stand-in for the WSI map SDK renderer: draws overlay items (nothing here).
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcelable;

public interface GeoOverlayItemDrawer extends Parcelable {
}
