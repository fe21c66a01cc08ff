package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Places an image covering a geographic area on the map view: where it lands on screen and how
 * image and screen pixels map to each other. Pooled: release() gives it back.
 */
public interface WSIMapImageToGeoAreaProjection {
    LatLngBounds getImageBounds();

    RectF getImageOnScreenArea();

    LatLngBounds getMapVisibleRegion();

    boolean isImageVisible();

    boolean isReleased();

    void release();

    void toImageCoordinates(PointF onScreenPoint, PointF imagePoint);

    void toOnScreenCoordinates(PointF imagePoint, PointF onScreenPoint);
}
