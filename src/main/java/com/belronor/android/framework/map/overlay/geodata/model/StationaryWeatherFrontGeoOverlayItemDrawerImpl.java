/*
 * Draws stationary weather fronts by supplying the alternating per-token decoration to a tokenized
 * front drawer. The parent takes a token processor, uses it and hands it back, and both steps go
 * through a static pool whose delegate restores each processor by calling reset. A processor must
 * be released before the pool can reuse it. Even-indexed tokens get a closed shape in blue, and
 * odd-indexed tokens get an arc in red.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.List;

class StationaryWeatherFrontGeoOverlayItemDrawerImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer {

    static final GeoOverlayItemDrawer instance = new StationaryWeatherFrontGeoOverlayItemDrawerImpl();

    /**
     * Capacity passed to the pool factory; each drawer and matcher class keeps its own pool of
     * this size.
     */
    private final static int TOKEN_PROCESSOR_INSTANCES_POOL_SIZE = 24;

    private final static InstancesPool<StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl> TOKEN_PROCESSOR_INSTANCES_POOL =
            InstancesPoolFactory.createInstancesPool(TOKEN_PROCESSOR_INSTANCES_POOL_SIZE,
                    new StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPoolDelegateImpl());

    /**
     * The drawer keeps no instance state, so unparcelling returns the shared instance and reads
     * nothing from the parcel.
     */
    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR = new Parcelable.Creator<GeoOverlayItemDrawer>() {

        @Override
        public GeoOverlayItemDrawer createFromParcel(Parcel source) {
            return instance;
        }

        @Override
        public GeoOverlayItemDrawer[] newArray(int size) {
            return new GeoOverlayItemDrawer[size];
        }
    };

    @Override
    protected AbstractTokenizedWeatherFrontGeoOverlayItemDrawer.AbstractTokenProcessor getPolylineTokenProcessorInstance() {
        return TOKEN_PROCESSOR_INSTANCES_POOL.takeInstance();
    }

    @Override
    protected void releasePolylineTokenProcessor(PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor processor) {
        // The cast holds only for processors handed out by getPolylineTokenProcessorInstance; a
        // processor of any other type throws ClassCastException.
        TOKEN_PROCESSOR_INSTANCES_POOL.notifyInstanceNotInUse((StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl) processor);
    }

    private static class StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl extends AbstractTokenProcessor {

        @Override
        protected void addAdditionalGeometry(int tokenIndex, List<PointF> tokenPointsList, PointF firstTokenPointXy, PointF secondTokenPointXy, PointF thirdTokenPointXy, float circle, Path path) {
            // Alternates by token index: tokens 0, 2 and 4 close a shape through the third point,
            // while tokens 1, 3 and 5 add an arc between the first and second points, sized by
            // circle.
            if (tokenIndex % 2 == 0) {
                closePath(path, tokenPointsList, thirdTokenPointXy);
            } else {
                addArc(path, tokenPointsList, firstTokenPointXy, secondTokenPointXy, circle);
            }
        }

        @Override
        protected int getTokenLineColor(Context context, int tokenIndex) {
            // Colors follow the same parity as the geometry, so token 0 is blue and token 1 is
            // red.
            return (tokenIndex % 2 == 0) ? Color.BLUE : Color.RED;
        }

    }

    private static class StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPoolDelegateImpl implements InstancesPoolDelegate<StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl> {

        private final static String POOL_NAME = "StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";

        @Override
        public StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl createInstance() {
            return new StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl();
        }

        @Override
        public void restoreInstanceInitialState(StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImpl instance) {
            // Clears state left over from the previous use so that a reused processor starts like
            // a new one.
            instance.reset();
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }

    }

}
