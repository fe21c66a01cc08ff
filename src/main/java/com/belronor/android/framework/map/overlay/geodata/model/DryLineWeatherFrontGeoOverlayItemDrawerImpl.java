/*
 * Provides the drawer for dry line weather fronts. It renders each token's additional geometry as
 * an arc into the output path, using token processors borrowed from a static pool of 24.
 * getPolylineTokenProcessorInstance and releasePolylineTokenProcessor form a take and give-back
 * pair around that shared pool. The pool delegate creates fresh processors and resets reused ones
 * through their own reset. Each arc is built from the token's start and end points and its
 * orientation angle, and it is stroked rather than filled. Unparcelling yields the shared
 * singleton rather than a new drawer.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.List;

class DryLineWeatherFrontGeoOverlayItemDrawerImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer
{
    /**
     * Single shared drawer; the CREATOR returns this object, so a parcel round trip gives back the
     * identical instance.
     */
    static final GeoOverlayItemDrawer instance = new DryLineWeatherFrontGeoOverlayItemDrawerImpl();

    @Override
    protected AbstractTokenProcessor getPolylineTokenProcessorInstance()
    {
        // Draws from the static pool shared by all uses of this drawer.
        return TOKEN_PROCESSOR_INSTANCES_POOL.takeInstance();
    }

    @Override
    protected void releasePolylineTokenProcessor(final PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor tokenProcessor)
    {
        // The cast throws ClassCastException for any processor not of this class's pooled drawing
        // type, so only processors taken above should come back here.
        TOKEN_PROCESSOR_INSTANCES_POOL.notifyInstanceNotInUse((DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl)tokenProcessor);
    }

    private static class DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl extends AbstractTokenProcessor
    {
        @Override
        protected void addAdditionalGeometry(final int additionalGeometryIndex,
                                             final List<PointF> segmentsEndPoints,
                                             final PointF tokenStartPoint,
                                             final PointF tokenCentralPoint,
                                             final PointF tokenEndPoint,
                                             final float tokenOrientationAngleDeg,
                                             final Path outPath)
        {
            // The central point and the geometry index are not used; the arc depends only on the
            // segment end points, the token's start and end, and its angle.
            addArc(outPath,
                   segmentsEndPoints,
                   tokenStartPoint,
                   tokenEndPoint,
                   tokenOrientationAngleDeg);
        }

        @Override
        protected Paint.Style getTokenAdditionalGeometryPaintStyle(final int additionalGeometryIndex)
        {
            // Same answer for every index, so each additional geometry of a dry line token is
            // outlined with the paint's stroke settings.
            return Paint.Style.STROKE;
        }
    }

    private static class DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPoolDelegateImpl implements InstancesPoolDelegate<DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl>
    {
        private static final String POOL_NAME = "DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";

        @Override
        public DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl createInstance()
        {
            return new DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl();
        }

        @Override
        public String getInstancesPoolName()
        {
            return POOL_NAME;
        }

        @Override
        public void restoreInstanceInitialState(final DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl instance)
        {
            // Returns a reused processor to its initial state before it serves another token pass.
            instance.reset();
        }
    }

    private static final int TOKEN_PROCESSOR_INSTANCES_POOL_SIZE = 24;

    /**
     * Declared after the singleton, so in static initialization order it is still null while that
     * singleton is built.
     */
    private static final InstancesPool<DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl> TOKEN_PROCESSOR_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(TOKEN_PROCESSOR_INSTANCES_POOL_SIZE,
                                                                                                                                                                             new DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPoolDelegateImpl());


    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR = new Parcelable.Creator<GeoOverlayItemDrawer>()
    {
        @Override
        public GeoOverlayItemDrawer createFromParcel(final Parcel in)
        {
            // Nothing is read from the parcel; the shared drawer is returned as is.
            return instance;
        }

        @Override
        public GeoOverlayItemDrawer[] newArray(final int size)
        {
            return new GeoOverlayItemDrawer[size];
        }
    };
}
