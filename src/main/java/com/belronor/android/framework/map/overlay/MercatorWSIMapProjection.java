package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The Web Mercator projection of the visible map region onto a view of a given width: the west
 * edge is x 0, the north edge is y 0, one scale for both axes. Pooled.
 */
class MercatorWSIMapProjection implements WSIMapProjection {
    private static final int POOL_SIZE = 10;

    static final InstancesPool<MercatorWSIMapProjection> INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(
            POOL_SIZE, new InstancesPoolDelegate<MercatorWSIMapProjection>() {
                @Override
                public MercatorWSIMapProjection createInstance() {
                    return new MercatorWSIMapProjection();
                }

                @Override
                public String getInstancesPoolName() {
                    return "MercatorWSIMapProjectionInstancesPool";
                }

                @Override
                public void restoreInstanceInitialState(MercatorWSIMapProjection instance) {
                    instance.mWestX = 0;
                    instance.mNorthY = 0;
                    instance.mScale = 0;
                }
            });

    private double mWestX;
    private double mNorthY;
    /** View pixels per world unit (the world is 1 x 1). */
    private double mScale;

    private MercatorWSIMapProjection() {
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    void initialize(int mapViewWidthPx, LatLngBounds visibleRegion) {
        mWestX = worldX(visibleRegion.southwest.longitude);
        double eastX = worldX(visibleRegion.northeast.longitude);
        if (eastX <= mWestX) {
            // The region crosses the date line.
            eastX += 1.0;
        }
        mNorthY = worldY(visibleRegion.northeast.latitude);
        mScale = mapViewWidthPx / (eastX - mWestX);
    }

    @Override
    public void toOnScreenCoordinates(LatLng geoPoint, PointF onScreenPoint) {
        double x = worldX(geoPoint.longitude);
        if (x < mWestX) {
            x += 1.0;
        }
        onScreenPoint.x = (float) ((x - mWestX) * mScale);
        onScreenPoint.y = (float) ((worldY(geoPoint.latitude) - mNorthY) * mScale);
    }

    void release() {
        INSTANCES_POOL.notifyInstanceNotInUse(this);
    }
}
