/*
 * Decides whether a tokenized weather-front polyline touches a geographic region on screen.
 * getPolylineTokenProcessor loads a processor with the item, bounds, projection, ms-per-pixel
 * value and resources. The region's southwest and northeast corners are projected into a screen
 * rectangle that is compared with each token's points. doProcessToken tests each segment's
 * bounding box first and, on a hit, walks the segment in steps of about one pixel looking for a
 * sample inside the region; checkSegmentIntersection does a box-only test on two segments through
 * a peak point. The intersects flag is both the result, through isInRegion, and the stop signal,
 * through stopProcessing, so processing ends at the first hit.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;

import java.util.List;

abstract class AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher extends
        AbstractTokenizedPolylineGeoOverlayItemRegionMatcher {

    @Override
    protected RegionMatchingPolylineGeoOverlayItemTokenProcessor getPolylineTokenProcessor(
            PolylineGeoOverlayItem item, LatLngBounds bounds, WSIMapProjection projection,
            int msPerPixel, Context context) {

        AbstractTokenProcessor tokenProcessor = getPolylineTokenProcessorInstance();
        tokenProcessor.setItem(item);
        tokenProcessor.setBounds(bounds);
        tokenProcessor.setProjection(projection);
        tokenProcessor.setMsPerPixel(msPerPixel);
        // Only the Resources are kept; the context itself is not stored on the processor.
        tokenProcessor.setResources(context.getResources());
        return tokenProcessor;
    }

    protected abstract AbstractTokenProcessor getPolylineTokenProcessorInstance();

    @Override
    protected double getTokenEtalonLength(PolylineGeoOverlayItem item) {
        // The reference token length comes from the front type, the same value the drawer uses, so
        // both split the line into the same tokens.
        return item.getGeoObject().asWeatherFront().getType().getEtalonLength();
    }

    protected abstract static class AbstractTokenProcessor
            extends AbstractTokenizedWeatherFrontGeoOverlayItemTokenProcessor
            implements RegionMatchingPolylineGeoOverlayItemTokenProcessor {

        PolylineGeoOverlayItem item;
        LatLngBounds bounds;
        int msPerPixel;
        WSIMapProjection projection;
        boolean intersects;
        Resources resources;

        /**
         * Clearing intersects makes a reused processor start without a match.
         */
        void reset() {
            item = null;
            bounds = null;
            msPerPixel = 0;
            projection = null;
            intersects = false;
            resources = null;
        }

        void setItem(PolylineGeoOverlayItem item) {
            this.item = item;
        }


        void setMsPerPixel(int msPerPixel) {
            this.msPerPixel = msPerPixel;
        }


        void setBounds(LatLngBounds bounds) {
            this.bounds = bounds;
        }


        void setProjection(WSIMapProjection projection) {
            this.projection = projection;
        }

        void setResources(Resources resources) {
            this.resources = resources;
        }


        // Bounding rectangle of the segment between the two points
        void toRect(PointF pointA, PointF pointB, RectF rect) {
            // Orders the coordinates so that left <= right and top <= bottom, the form
            // RectF.intersects expects: points (5,8) and (2,3) give the rect (2,3,5,8).
            float top = pointA.y;
            float bottom = pointB.y;
            if (top > bottom) {
                top = pointB.y;
                bottom = pointA.y;
            }
            float left = pointA.x;
            float right = pointB.x;
            if (!(left < right)) {
                left = pointB.x;
                right = pointA.x;
            }

            rect.set(left, top, right, bottom);
        }

        void toScreenRect(RectF rect) {
            PointF pointSouthWest = GeoDataModelUtilityStuff.pointFPool.takeInstance();
            PointF pointNorthEast = GeoDataModelUtilityStuff.pointFPool.takeInstance();
            try {
                projection.toOnScreenCoordinates(bounds.southwest, pointSouthWest);
                projection.toOnScreenCoordinates(bounds.northeast, pointNorthEast);
                // The northeast point supplies top and right and the southwest point supplies left
                // and bottom.
                rect.set(pointSouthWest.x, pointNorthEast.y, pointNorthEast.x, pointSouthWest.y);
            } finally {
                GeoDataModelUtilityStuff.pointFPool.notifyInstanceNotInUse(pointSouthWest);
                GeoDataModelUtilityStuff.pointFPool.notifyInstanceNotInUse(pointNorthEast);
            }
        }

        // Checks the segments from the first point and to the last point through the given point against the region
        void checkSegmentIntersection(List<PointF> origPoints, PointF peakPoint) {
            // Once a hit is recorded there is nothing left to test.
            if (stopProcessing()) {
                return;
            }
            RectF itemRect = GeoDataModelUtilityStuff.rectFPool.takeInstance();
            RectF tokenRect = GeoDataModelUtilityStuff.rectFPool.takeInstance();
            try {
                toScreenRect(itemRect);
                toRect(origPoints.get(0), peakPoint, tokenRect);
                intersects = RectF.intersects(itemRect, tokenRect);
                if (!stopProcessing()) {
                    // The second segment, from the peak to the last point, is tested only while
                    // intersects is still false, since stopProcessing returns that flag.
                    toRect(peakPoint, origPoints.get(origPoints.size() - 1), tokenRect);
                    intersects = RectF.intersects(itemRect, tokenRect);
                }
            } finally {
                GeoDataModelUtilityStuff.rectFPool.notifyInstanceNotInUse(tokenRect);
                GeoDataModelUtilityStuff.rectFPool.notifyInstanceNotInUse(itemRect);
            }
        }

        @Override
        public boolean stopProcessing() {
            return intersects;
        }

        @Override
        protected void doProcessToken(List<PointF> origPoints, int tokenIndex) {
            // Without bounds nothing is tested and intersects stays false.
            if (null == bounds) {
                return;
            }
            RectF itemRect = GeoDataModelUtilityStuff.rectFPool.takeInstance();
            toScreenRect(itemRect);
            RectF tokenRect = GeoDataModelUtilityStuff.rectFPool.takeInstance();
            // Walks adjacent pairs of points; a token with fewer than two points tests nothing.
            for (int index = 0; index < origPoints.size() - 1; ++index) {
                PointF origPointFirst = origPoints.get(index);
                PointF origPointSecond = origPoints.get(index + 1);
                toRect(origPointFirst, origPointSecond, tokenRect);
                // A bounding-box test filters out segments that cannot touch the region before the
                // costlier sampling runs.
                boolean origIntersects = RectF.intersects(itemRect, tokenRect);
                if (origIntersects) {

                    PointF point = GeoDataModelUtilityStuff.pointFPool.takeInstance();

                    float dX = origPointSecond.x - origPointFirst.x;
                    float dY = origPointSecond.y - origPointFirst.y;
                    // The sample count is the larger absolute delta. From (0,0) to (10,4)
                    // this gives n = 10 with steps of 1 and 0.4. When n is 0, the float division
                    // does not throw and no sample is taken.
                    int n = (int)Math.max(Math.abs(dX), Math.abs(dY));

                    float optimalStepX = dX / n;
                    float optimalStepY = dY / n;

                    point.set(origPointFirst);
                    // Each sample first steps forward, so the first endpoint is never tested, and
                    // the last sample falls on the second endpoint.
                    for (int pointIndex = 0; pointIndex < n; ++pointIndex) {
                        point.set(point.x + optimalStepX, point.y + optimalStepY);
                        if (itemRect.contains(point.x, point.y)) {
                            intersects = true;
                            break;
                        }
                    }

                    GeoDataModelUtilityStuff.pointFPool.notifyInstanceNotInUse(point);
                }
                // Leaves the segment loop at the first sample found inside the region.
                if (intersects) {
                    break;
                }
            }
            GeoDataModelUtilityStuff.rectFPool.notifyInstanceNotInUse(tokenRect);
            GeoDataModelUtilityStuff.rectFPool.notifyInstanceNotInUse(itemRect);
        }

        @Override
        public boolean isInRegion() {
            // Reports the same flag that stops processing, so it is true as soon as any token
            // touched the region.
            return intersects;
        }

        @Override
        protected double getTokenAdditionalGeometrySegmentLength() {
            // The segment length for additional geometry comes from the front type, the same value
            // the drawer uses.
            return item.getGeoObject().asWeatherFront().getType().getAdditionalGeometrySegmentLength();
        }

    }

}
