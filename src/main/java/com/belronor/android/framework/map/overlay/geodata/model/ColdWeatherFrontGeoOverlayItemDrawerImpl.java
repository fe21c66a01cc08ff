package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.List;

/**
 * Singleton drawer for cold fronts. Token processors come from a pool of 24 and are reset whenever
 * one is returned.
 */
class ColdWeatherFrontGeoOverlayItemDrawerImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer {

    static final GeoOverlayItemDrawer instance = new ColdWeatherFrontGeoOverlayItemDrawerImpl();

    private final static int TOKEN_PROCESSOR_INSTANCES_POOL_SIZE = 24;

    private final static InstancesPool<ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl> TOKEN_PROCESSOR_INSTANCES_POOL =
            InstancesPoolFactory.createInstancesPool(TOKEN_PROCESSOR_INSTANCES_POOL_SIZE,
                    new ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPoolDelegateImpl());

    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR = new Parcelable.Creator<GeoOverlayItemDrawer>() {

        @Override
        public GeoOverlayItemDrawer createFromParcel(Parcel source) {
            // The parcel is never read. Unparcelling always yields the shared singleton.
            return instance;
        }

        @Override
        public GeoOverlayItemDrawer[] newArray(int size) {
            return new GeoOverlayItemDrawer[size];
        }
    };

    @Override
    protected AbstractTokenizedWeatherFrontGeoOverlayItemDrawer.AbstractTokenProcessor getPolylineTokenProcessorInstance() {
        // Every processor taken here must be handed back through releasePolylineTokenProcessor so
        // the pool can reuse it.
        return TOKEN_PROCESSOR_INSTANCES_POOL.takeInstance();
    }

    @Override
    protected void releasePolylineTokenProcessor(PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor processor) {
        // The cast assumes the processor came from getPolylineTokenProcessorInstance. Any other
        // type throws ClassCastException.
        TOKEN_PROCESSOR_INSTANCES_POOL.notifyInstanceNotInUse((ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl) processor);
    }

    private static class ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl extends AbstractTokenProcessor {

        @Override
        protected void addAdditionalGeometry(int tokenIndex, List<PointF> tokenPointsList, PointF firstTokenPointXy, PointF secondTokenPointXy, PointF thirdTokenPointXy, float circle, Path path) {
            // Every token gets the same triangle, closed through the third point, in the line
            // color. Keep this in step with ColdWeatherFrontGeoOverlayItemRegionMatcherImpl.
            closePath(path, tokenPointsList, thirdTokenPointXy);
        }

    }

    private static class ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPoolDelegateImpl implements InstancesPoolDelegate<ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl> {

        private final static String POOL_NAME = "ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";

        @Override
        public ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl createInstance() {
            return new ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl();
        }

        @Override
        public void restoreInstanceInitialState(ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl instance) {
            // Clears state left from the previous polyline before the instance is handed out
            // again.
            instance.reset();
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }

    }

}
