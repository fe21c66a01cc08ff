/*
 * Provides the region matcher for dry line weather fronts, following the same borrow-and-return
 * pattern as the drawer. getPolylineTokenProcessorInstance takes a processor from a static pool of
 * 24, and releasePolylineTokenProcessor gives it back. The pool delegate creates new processors
 * and resets reused ones. Hit testing for each token's additional geometry checks only the token's
 * end point against the segment end points. The class has no instance fields, so the single shared
 * object is also what unparcelling returns.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.List;

class DryLineWeatherFrontGeoOverlayItemRegionMatcherImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher
{
    /**
     * Singleton returned by the CREATOR, so no other instance is created through parcelling.
     */
    static final GeoOverlayItemRegionMatcher instance = new DryLineWeatherFrontGeoOverlayItemRegionMatcherImpl();

    @Override
    protected AbstractTokenProcessor getPolylineTokenProcessorInstance()
    {
        // Shared static pool; concurrent users of this matcher compete for the same 24 processors.
        return TOKEN_PROCESSOR_INSTANCES_POOL.takeInstance();
    }

    @Override
    protected void releasePolylineTokenProcessor(final AbstractTokenizedPolylineGeoOverlayItemRegionMatcher.RegionMatchingPolylineGeoOverlayItemTokenProcessor tokenProcessor)
    {
        // Casting fails with ClassCastException if a processor of another type is passed, so
        // release only what this matcher handed out.
        TOKEN_PROCESSOR_INSTANCES_POOL.notifyInstanceNotInUse((DryLineWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl)tokenProcessor);
    }

    private static class DryLineWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl extends AbstractTokenProcessor
    {
        @Override
        protected void processTokenAdditionalGeometry(final int additionalGeometryIndex,
                                                      final List<PointF> segmentsEndPoints,
                                                      final PointF tokenStartPoint,
                                                      final PointF tokenCentralPoint,
                                                      final PointF tokenEndPoint,
                                                      final float tokenOrientationAngleDeg)
        {
            // Only the end point is tested; index, start, central point and angle play no part, so
            // every additional geometry of a token gives the same check.
            checkSegmentIntersection(segmentsEndPoints,
                                     tokenEndPoint);
        }
    }

    private static class DryLineWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPoolDelegateImpl implements InstancesPoolDelegate<DryLineWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl>
    {
        private static final String POOL_NAME = "DryLineWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";

        @Override
        public DryLineWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl createInstance()
        {
            return new DryLineWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl();
        }

        @Override
        public String getInstancesPoolName()
        {
            return POOL_NAME;
        }

        @Override
        public void restoreInstanceInitialState(final DryLineWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl instance)
        {
            // Clears a returned processor's state through its own reset so its next use starts
            // fresh.
            instance.reset();
        }
    }

    private static final int TOKEN_PROCESSOR_INSTANCES_POOL_SIZE = 24;

    /**
     * Initialized after the singleton field in textual order, so it is null during the singleton's
     * construction.
     */
    private static final InstancesPool<DryLineWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl> TOKEN_PROCESSOR_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(TOKEN_PROCESSOR_INSTANCES_POOL_SIZE,
                                                                                                                                                                             new DryLineWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPoolDelegateImpl());


    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR = new Parcelable.Creator<GeoOverlayItemRegionMatcher>()
    {
        @Override
        public GeoOverlayItemRegionMatcher createFromParcel(final Parcel in)
        {
            // Ignores the parcel contents and returns the shared matcher.
            return instance;
        }

        @Override
        public GeoOverlayItemRegionMatcher[] newArray(final int size)
        {
            return new GeoOverlayItemRegionMatcher[size];
        }
    };
}
