/*
 * Provides the region matcher for cold weather fronts. It tests hits against a tokenized polyline
 * using token processors borrowed from a static pool of 24. A processor obtained from
 * getPolylineTokenProcessorInstance is handed back through releasePolylineTokenProcessor. The
 * pool's delegate builds new processors and returns reused ones to their initial state through
 * their own reset. For each additional geometry of a token, the processor checks only the token's
 * end point against the segment end points. The matcher has no instance fields, so one shared
 * object serves all callers and unparcelling returns that same object.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.List;

class ColdWeatherFrontGeoOverlayItemRegionMatcherImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher
{
    /**
     * Shared singleton; the CREATOR below hands this object back instead of building a new
     * matcher.
     */
    static final GeoOverlayItemRegionMatcher instance = new ColdWeatherFrontGeoOverlayItemRegionMatcherImpl();

    @Override
    protected AbstractTokenProcessor getPolylineTokenProcessorInstance()
    {
        // The pool is static, so every use of this matcher draws from the same 24 processors.
        return TOKEN_PROCESSOR_INSTANCES_POOL.takeInstance();
    }

    @Override
    protected void releasePolylineTokenProcessor(final AbstractTokenizedPolylineGeoOverlayItemRegionMatcher.RegionMatchingPolylineGeoOverlayItemTokenProcessor tokenProcessor)
    {
        // The cast throws ClassCastException unless the processor is of this class's pooled type,
        // so only processors handed out above belong here.
        TOKEN_PROCESSOR_INSTANCES_POOL.notifyInstanceNotInUse((ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl)tokenProcessor);
    }

    private static class  ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl extends AbstractTokenProcessor
    {
        @Override
        protected void processTokenAdditionalGeometry(final int additionalGeometryIndex,
                                                      final List<PointF> segmentsEndPoints,
                                                      final PointF tokenStartPoint,
                                                      final PointF tokenCentralPoint,
                                                      final PointF tokenEndPoint,
                                                      final float tokenOrientationAngleDeg)
        {
            // Index, start point, central point and angle are ignored, so every additional
            // geometry of a token tests the same end point.
            checkSegmentIntersection(segmentsEndPoints,
                                     tokenEndPoint);
        }
    }

    private static class ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPoolDelegateImpl implements InstancesPoolDelegate<ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl>
    {
        private static final String POOL_NAME = "ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";

        @Override
        public ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl createInstance()
        {
            return new ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl();
        }

        @Override
        public String getInstancesPoolName()
        {
            return POOL_NAME;
        }

        @Override
        public void restoreInstanceInitialState(final ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl instance)
        {
            // Puts a reused processor back to its initial state so nothing from its previous token
            // pass carries over.
            instance.reset();
        }
    }

    private static final int TOKEN_PROCESSOR_INSTANCES_POOL_SIZE = 24;

    /**
     * Static fields initialize in textual order, so this pool is still null while the singleton
     * above is constructed; nothing reached from the constructor may use it.
     */
    private static final InstancesPool<ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl> TOKEN_PROCESSOR_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(TOKEN_PROCESSOR_INSTANCES_POOL_SIZE,
                                                                                                                                                                             new ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPoolDelegateImpl());


    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR = new Parcelable.Creator<GeoOverlayItemRegionMatcher>()
    {
        @Override
        public GeoOverlayItemRegionMatcher createFromParcel(final Parcel in)
        {
            // Reads nothing from the parcel; the result is always the shared singleton.
            return instance;
        }

        @Override
        public GeoOverlayItemRegionMatcher[] newArray(final int size)
        {
            return new GeoOverlayItemRegionMatcher[size];
        }
    };
}
