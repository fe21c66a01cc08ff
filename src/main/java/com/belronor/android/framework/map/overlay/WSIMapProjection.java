package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

/**
 * Turns geographic points into points on the map view.
 */
public interface WSIMapProjection {
    void toOnScreenCoordinates(LatLng geoPoint, PointF onScreenPoint);
}
