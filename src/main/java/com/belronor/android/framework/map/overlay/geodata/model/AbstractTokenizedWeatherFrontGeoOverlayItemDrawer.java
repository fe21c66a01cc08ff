/*
 * Draws weather-front polylines split into tokens. getPolylineTokenProcessor takes a processor
 * from the subclass and loads it with the item, canvas, projection, scale, settings and context of
 * the current render. For each token the processor draws the token's points as a stroked path, and
 * for additional geometry it draws the same points plus a shape appended by the subclass's
 * addAdditionalGeometry, built with closePath and addArc. Every Paint, Path and PointF comes from
 * the shared pools and is returned in a finally block. Work stops as soon as the render callback
 * reports cancellation.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.List;

abstract class AbstractTokenizedWeatherFrontGeoOverlayItemDrawer extends
        AbstractTokenizedPolylineGeoOverlayItemDrawer {

    private static final int ADDITIONAL_GEOMETRY_ARC_SEGMENTS_COUNT = 100;
    private static final int ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_COUNTER_CLOCKWISE = -1;
    private static final int ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_CLOCKWISE = 1;

    @Override
    protected PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor getPolylineTokenProcessor(
            PolylineGeoOverlayItem item, int index, WSIMapProjection projection, RenderOverlayTaskCallback callback, Canvas canvas, double scale, WSIMapSettingsHolder settingsHolder, Context context) {

        // Every field the processor reads is set here; after reset they are null or zero, so a
        // processor used without this call would fail on the null item, callback or context.
        AbstractTokenProcessor tokenProcessor = getPolylineTokenProcessorInstance();
        tokenProcessor.setItem(item);
        tokenProcessor.setIndex(index);
        tokenProcessor.setProjection(projection);
        tokenProcessor.setCallback(callback);
        tokenProcessor.setCanvas(canvas);
        tokenProcessor.setScale(scale);
        tokenProcessor.setSettingsHolder(settingsHolder);
        tokenProcessor.setContext(context);
        return tokenProcessor;
    }

    protected abstract AbstractTokenProcessor getPolylineTokenProcessorInstance();

    @Override
    protected double getTokenEtalonLength(PolylineGeoOverlayItem item) {
        // The reference token length comes from the front's type, so each front type can split its
        // line into tokens of its own size.
        return item.getGeoObject().asWeatherFront().getType().getEtalonLength();
    }

    protected abstract static class AbstractTokenProcessor extends
            AbstractTokenizedWeatherFrontGeoOverlayItemTokenProcessor {

        PolylineGeoOverlayItem item;
        int index;
        RenderOverlayTaskCallback callback;
        WSIMapProjection projection;
        Canvas canvas;
        double scale;
        WSIMapSettingsHolder settingsHolder;
        Context context;

        /**
         * Clears the references to the render objects, setting them back to null or zero.
         */
        void reset() {
            item = null;
            index = 0;
            projection = null;
            callback = null;
            canvas = null;
            scale = 0.0;
            settingsHolder = null;
            context = null;
        }

        void setItem(PolylineGeoOverlayItem item) {
            this.item = item;
        }


        void setIndex(int index) {
            this.index = index;
        }


        void setCallback(RenderOverlayTaskCallback callback) {
            this.callback = callback;
        }


        void setProjection(WSIMapProjection projection) {
            this.projection = projection;
        }


        void setScale(double scale) {
            this.scale = scale;
        }

        void setCanvas(Canvas canvas) {
            this.canvas = canvas;
        }

        void setSettingsHolder(WSIMapSettingsHolder settingsHolder) {
            this.settingsHolder = settingsHolder;
        }

        void setContext(Context context) {
            this.context = context;
        }

        /**
         * The token hooks ignore tokenIndex and return the item's whole-line color, width and
         * effect; an override can vary them per token.
         */
        int getTokenLineColor(Context context, int tokenIndex) {
            return item.getLineColor(context);
        }

        float getTokenLineWidth(Resources resources, int tokenIndex) {
            return item.getLineWidth(resources);
        }

        PathEffect getTokenLineEffect(int tokenIndex) {
            return item.getLineEffect();
        }


        /**
         * Additional geometry is filled by default; processTokenAdditionalGeometry still sets a
         * stroke width, so an override returning STROKE also works.
         */
        Paint.Style getTokenAdditionalGeometryPaintStyle(int tokenIndex) {
            return Paint.Style.FILL;
        }

        @Override
        public boolean stopProcessing() {
            // The callback must be set before any token is processed, otherwise this throws.
            return callback.isCanceled();
        }

        @Override
        protected void doProcessToken(List<PointF> origPoints, int tokenIndex) {
            // Checked before anything is taken from the pools, so a cancelled render takes no
            // Paint or Path.
            if (stopProcessing()) {
                return;
            }

            Paint tokenPaint = GeoDataModelUtilityStuff.paintPool.takeInstance();
            tokenPaint.setAntiAlias(true);
            tokenPaint.setDither(true);
            tokenPaint.setStrokeCap(Paint.Cap.ROUND);
            tokenPaint.setStyle(Paint.Style.STROKE);
            // Width in resource units times the map scale: width 2 at scale 1.5 gives a 3-pixel
            // stroke, matching the point coordinates, which are scaled the same way.
            tokenPaint.setStrokeWidth((float)(getTokenLineWidth(context.getResources(), tokenIndex) * scale));
            tokenPaint.setColor(getTokenLineColor(context, tokenIndex));
            tokenPaint.setPathEffect(getTokenLineEffect(tokenIndex));

            Path tokenPath = GeoDataModelUtilityStuff.pathPool.takeInstance();
            try {
                boolean isFirstPoint = true;
                // The first point starts the path and each later point extends it; an empty list
                // leaves the path empty, and a single point only moves to it.
                for (PointF origPoint : origPoints) {
                    // Returning inside try still runs the finally block, so the pooled Paint and
                    // Path go back to their pools even on cancellation.
                    if (stopProcessing()) {
                        return;
                    }
                    if (isFirstPoint) {
                        isFirstPoint = false;
                        tokenPath.moveTo((float) (origPoint.x * scale), (float) (origPoint.y * scale));
                    } else {
                        tokenPath.lineTo((float) (origPoint.x * scale), (float) (origPoint.y * scale));
                    }
                }
                if (stopProcessing()) {
                    return;
                }

                canvas.drawPath(tokenPath, tokenPaint);
            } finally {
                GeoDataModelUtilityStuff.paintPool.notifyInstanceNotInUse(tokenPaint);
                GeoDataModelUtilityStuff.pathPool.notifyInstanceNotInUse(tokenPath);
            }
        }

        @Override
        protected double getTokenAdditionalGeometrySegmentLength() {
            return item.getGeoObject().asWeatherFront().getType().getAdditionalGeometrySegmentLength();
        }

        @Override
        protected void processTokenAdditionalGeometry(int tokenIndex, List<PointF> origPoints,
                                                      PointF rectLeft, PointF rectCenter, PointF rectRight, float edgeLength) {
            if (stopProcessing()) {
                return;
            }

            // Same setup as the token stroke, but the style comes from the per-token hook.
            Paint tokenPaint = GeoDataModelUtilityStuff.paintPool.takeInstance();
            tokenPaint.setAntiAlias(true);
            tokenPaint.setDither(true);
            tokenPaint.setStrokeCap(Paint.Cap.ROUND);
            tokenPaint.setStyle(getTokenAdditionalGeometryPaintStyle(tokenIndex));
            // The shape is drawn with no path effect, even where the line itself uses one; setting
            // null explicitly means no earlier effect applies.
            tokenPaint.setPathEffect(null);
            tokenPaint.setStrokeWidth((float)(getTokenLineWidth(context.getResources(), tokenIndex) * scale));
            tokenPaint.setColor(getTokenLineColor(context, tokenIndex));

            Path tokenPath = GeoDataModelUtilityStuff.pathPool.takeInstance();
            try {
                boolean isFirstPoint = true;
                for (PointF origPoint : origPoints) {
                    if (stopProcessing()) {
                        return;
                    }
                    if (isFirstPoint) {
                        isFirstPoint = false;
                        tokenPath.moveTo((float) (origPoint.x * scale), (float) (origPoint.y * scale));
                    } else {
                        tokenPath.lineTo((float) (origPoint.x * scale), (float) (origPoint.y * scale));
                    }
                }

                if (stopProcessing()) {
                    return;
                }

                // The subclass appends to a path that already holds the token polyline, so the
                // shape continues from the token's last point and is drawn in the same color.
                addAdditionalGeometry(tokenIndex, origPoints, rectLeft, rectCenter, rectRight, edgeLength, tokenPath);

                canvas.drawPath(tokenPath, tokenPaint);
            } finally {
                GeoDataModelUtilityStuff.paintPool.notifyInstanceNotInUse(tokenPaint);
                GeoDataModelUtilityStuff.pathPool.notifyInstanceNotInUse(tokenPath);
            }
        }

        protected abstract void addAdditionalGeometry(int tokenIndex, List<PointF> origPoints,
                                                      PointF rectLeft, PointF rectCenter, PointF rectRight, float edgeLength, Path tokenPath);

        /**
         * Extends the path to lastPoint and then back to the token's first point, giving an
         * outline that runs along the token and back through lastPoint.
         */
        void closePath(Path tokenPath, List<PointF> origPoints, PointF lastPoint) {
            tokenPath.lineTo((float) (lastPoint.x * scale), (float) (lastPoint.y * scale));
            PointF pointOfFirstTriangle = origPoints.get(0);
            tokenPath.lineTo((float) (pointOfFirstTriangle.x * scale), (float) (pointOfFirstTriangle.y * scale));
        }

        // Draws an arc around lastPoint from the last to the first point, on the side where arcCenter lies
        void addArc(Path tokenPath, List<PointF> origPoints, PointF lastPoint, PointF arcCenter,
                    float radius) {
            // One pooled point is reused for every arc vertex and returned in the finally block.
            PointF arcPoint = GeoDataModelUtilityStuff.pointFPool.takeInstance();
            try {
                PointF startArcPoint = origPoints.get(origPoints.size() - 1);
                PointF endArcPoint = origPoints.get(0);

                // All three angles are taken about lastPoint and normalized the same way, so they
                // can be compared directly.
                double startAngle = ServiceUtils.calculateASin(lastPoint, startArcPoint);

                double endAngle = ServiceUtils.calculateASin(lastPoint, endArcPoint);

                double centerAngle = ServiceUtils.calculateASin(lastPoint, arcCenter);

                startAngle = ServiceUtils.convertToPositiveAngleIfNecessary(startAngle);
                endAngle = ServiceUtils.convertToPositiveAngleIfNecessary(endAngle);
                centerAngle = ServiceUtils.convertToPositiveAngleIfNecessary(centerAngle);

                // The sweep direction is chosen so that the arc passes through centerAngle: with
                // start 1.0 and end 2.0, a center of 1.5 lies between them and gives +1, while a
                // center of 3.0 gives -1; when end is below start the test inverts, because the +1
                // sweep then wraps past 2π.
                int arcDirection = (endAngle > startAngle)
                        ? ((centerAngle > endAngle) || (centerAngle < startAngle)) ? ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_COUNTER_CLOCKWISE : ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_CLOCKWISE
                        : ((centerAngle > endAngle) && (centerAngle < startAngle)) ? ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_COUNTER_CLOCKWISE : ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_CLOCKWISE;

                // Span of the +1 sweep, in radians: start 1.0 and end 0.5 give -0.5, which becomes
                // 2π - 0.5, about 5.78.
                double angularSegment = endAngle - startAngle;

                if (0 > angularSegment) {
                    angularSegment = 2 * Math.PI - Math.abs(angularSegment);
                }

                // For a -1 sweep the span is the complement: 2π - 5.78 = 0.5, so the arc runs back
                // from 1.0 down to 0.5.
                if (arcDirection <= 0) {
                    angularSegment = 2 * Math.PI - angularSegment;
                }

                // The span is divided into 100 equal steps; a span of 0.5 gives 0.005 radians per
                // step.
                double delta = angularSegment / (double)ADDITIONAL_GEOMETRY_ARC_SEGMENTS_COUNT;

                for (int i = 1; i <= ADDITIONAL_GEOMETRY_ARC_SEGMENTS_COUNT; ++i) {
                    // Starting at i = 1 skips the start angle, whose point is the token's last
                    // point and already on the path; i = 100 lands exactly on the end angle.
                    final double angle = startAngle + (arcDirection * i * delta);
                    ServiceUtils.calculatePointOnCircle(lastPoint, angle, radius, arcPoint);
                    tokenPath.lineTo((float) (arcPoint.x * scale), (float) (arcPoint.y * scale));
                }

                // Ties the arc to the exact first point of the token, even where that point lies
                // off the circle of the given radius.
                tokenPath.lineTo((float) (endArcPoint.x * scale), (float) (endArcPoint.y * scale));
            } finally {
                GeoDataModelUtilityStuff.pointFPool.notifyInstanceNotInUse(arcPoint);
            }
        }

    }

}
