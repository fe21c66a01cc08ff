/*
 * Hit-tests warm weather fronts against a region by telling a tokenized front matcher which point
 * each token's extra geometry is checked with: every token uses its third point. Token processors
 * come from a static pool and must be released back after use, and the pool's delegate calls reset
 * to ready them for reuse. The choice of point mirrors the warm drawer, whose arcs end at the
 * third point.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.List;

class WarmWeatherFrontGeoOverlayItemRegionMatcherImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher {

    /**
     * Shared matcher instance; CREATOR returns it on unparcelling, so no per-item matcher objects
     * are created.
     */
    static final GeoOverlayItemRegionMatcher instance = new WarmWeatherFrontGeoOverlayItemRegionMatcherImpl();

    /**
     * Capacity passed to the pool factory; this pool is separate from the warm drawer's pool.
     */
    private final static int TOKEN_PROCESSOR_INSTANCES_POOL_SIZE = 24;

    private final static InstancesPool<WarmWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl> TOKEN_PROCESSOR_INSTANCES_POOL =
            InstancesPoolFactory.createInstancesPool(TOKEN_PROCESSOR_INSTANCES_POOL_SIZE,
                    new WarmWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPoolDelegateImpl());

    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR = new Parcelable.Creator<GeoOverlayItemRegionMatcher>() {

        @Override
        public GeoOverlayItemRegionMatcher createFromParcel(Parcel source) {
            return instance;
        }

        @Override
        public GeoOverlayItemRegionMatcher[] newArray(int size) {
            return new GeoOverlayItemRegionMatcher[size];
        }
    };

    @Override
    protected AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher.AbstractTokenProcessor getPolylineTokenProcessorInstance() {
        return TOKEN_PROCESSOR_INSTANCES_POOL.takeInstance();
    }

    @Override
    protected void releasePolylineTokenProcessor(AbstractTokenizedPolylineGeoOverlayItemRegionMatcher.RegionMatchingPolylineGeoOverlayItemTokenProcessor processor) {
        // The cast holds only for processors handed out by getPolylineTokenProcessorInstance; any
        // other type throws ClassCastException.
        TOKEN_PROCESSOR_INSTANCES_POOL.notifyInstanceNotInUse((WarmWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl) processor);
    }

    private static class WarmWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher.AbstractTokenProcessor {

        @Override
        protected void processTokenAdditionalGeometry(int tokenIndex, List<PointF> tokenPointsList, PointF firstTokenPointXy, PointF secondTokenPointXy, PointF thirdTokenPointXy, float circle) {
            // Every token checks its third point regardless of index, matching the warm drawer's
            // arc that ends there, so hits cover what is drawn.
            checkSegmentIntersection(tokenPointsList, thirdTokenPointXy);
        }

    }

    private static class WarmWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPoolDelegateImpl implements InstancesPoolDelegate<WarmWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl> {

        private final static String POOL_NAME = "WarmWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";

        @Override
        public WarmWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl createInstance() {
            return new WarmWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl();
        }

        @Override
        public void restoreInstanceInitialState(WarmWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImpl instance) {
            // Clears state left over from the previous use before the pool hands the processor out
            // again.
            instance.reset();
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }

    }

}
