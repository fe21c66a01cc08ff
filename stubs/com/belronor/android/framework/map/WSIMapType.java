// Stand-in for the WSI map SDK renderer (base map types); not the SDK's code.
package com.belronor.android.framework.map;

public enum WSIMapType {
    NORMAL,
    SATELLITE,
    HYBRID
}
