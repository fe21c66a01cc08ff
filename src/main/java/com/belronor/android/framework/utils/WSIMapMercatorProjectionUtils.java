package com.belronor.android.framework.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geographic offsets on the spherical earth of the Mercator map.
 */
public final class WSIMapMercatorProjectionUtils {
    private static final double EARTH_RADIUS_M = 6378137.0;

    private WSIMapMercatorProjectionUtils() {
    }

    /**
     * The point the given metres east (x) and north (y) of the origin; negative values go west and
     * south.
     */
    public static LatLng getDistancedGeoPointByMetersOffset(LatLng origin, double metersX, double metersY) {
        double lat = origin.latitude + Math.toDegrees(metersY / EARTH_RADIUS_M);
        double lon = origin.longitude
                + Math.toDegrees(metersX / (EARTH_RADIUS_M * Math.cos(Math.toRadians(origin.latitude))));
        return new LatLng(lat, lon);
    }
}
