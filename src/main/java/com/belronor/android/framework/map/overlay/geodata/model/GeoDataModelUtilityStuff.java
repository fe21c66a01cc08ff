/*
 * Holds shared object pools and fixed pixel sizes for the geo data model's drawing and matching
 * code. Five static pools recycle PointF, Path, Paint, RectF and PointF-list instances. Each pool
 * is built with a delegate that creates a fresh object and puts a returned one back into an empty
 * or default state. The size constants are converted from dp to pixels once, when the class loads,
 * so every user reads the same values. The private constructor keeps the class from being
 * instantiated.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.ArrayList;
import java.util.List;

class GeoDataModelUtilityStuff
{
    /**
     * Maximum pooled instances per type; points get the largest pool at 300, the others 20 each.
     */
    private static final int PAINT_INSTANCES_POOL_SIZE = 20;
    private static final int RECT_F_INSTANCES_POOL_SIZE = 20;

    private static final int PATH_INSTANCES_POOL_SIZE = 20;

    private static final int POINT_F_INSTANCES_POOL_SIZE = 300;

    private static final int POINT_F_LIST_INSTANCES_POOL_SIZE = 20;

    /**
     * Static and package-visible, so classes in this package share the same pooled instances.
     */
    static final InstancesPool<PointF> pointFPool = InstancesPoolFactory.createInstancesPool(POINT_F_INSTANCES_POOL_SIZE,
                                                                                              new PointFInstancesPoolDelegateImpl());
    static final InstancesPool<Path> pathPool = InstancesPoolFactory.createInstancesPool(PATH_INSTANCES_POOL_SIZE,
                                                                                         new PathInstancesPoolDelegateImpl());
    static final InstancesPool<Paint> paintPool = InstancesPoolFactory.createInstancesPool(PAINT_INSTANCES_POOL_SIZE,
                                                                                           new PaintInstancesPoolDelegateImpl());
    static final InstancesPool<RectF> rectFPool = InstancesPoolFactory.createInstancesPool(RECT_F_INSTANCES_POOL_SIZE,
                                                                                           new RectFInstancesPoolDelegateImpl());
    /**
     * The pooled lists hold references only; clearing a list does not return its PointF elements
     * to pointFPool, so those must be released separately.
     */
    static final InstancesPool<List<PointF>> pointFListPool = InstancesPoolFactory.createInstancesPool(POINT_F_LIST_INSTANCES_POOL_SIZE,
                                                                                                                                                                         new PointFListInstancesPoolDelegateImpl());

    /**
     * Evaluated once at class load; majorSizePx and minorSizePx are doubles while the other sizes
     * are floats.
     */
    static final double majorSizePx = UnitsConvertor.convertDipToPx(35.0);
    static final double minorSizePx = UnitsConvertor.convertDipToPx(20.0);
    static final float symbolSizePx = UnitsConvertor.convertDipToPx(28.0);
    static final float smallOffsetPx = UnitsConvertor.convertDipToPx(7.0);
    static final float halfSymbolPx = UnitsConvertor.convertDipToPx(24.5);
    static final float labelOffsetPx = UnitsConvertor.convertDipToPx(10.5);

    static final float strokeWidthPx = UnitsConvertor.convertDipToPx(0.7);
    static final float smallGapPx = UnitsConvertor.convertDipToPx(7.0);

    /**
     * No instances; all members are static.
     */
    private GeoDataModelUtilityStuff() { }

    private static class PointFInstancesPoolDelegateImpl implements InstancesPoolDelegate<PointF>
    {
        private static final String POOL_NAME = "PointFInstancesPool";

        @Override
        public PointF createInstance()
        {
            return new PointF();
        }

        @Override
        public String getInstancesPoolName()
        {
            return POOL_NAME;
        }

        @Override
        public void restoreInstanceInitialState(final PointF instance)
        {
            // A reused point starts at the origin.
            instance.x = 0.0f;
            instance.y = 0.0f;
        }
    }

    private static class PathInstancesPoolDelegateImpl implements InstancesPoolDelegate<Path>
    {
        private static final String POOL_NAME = "PathInstancesPool";

        @Override
        public Path createInstance()
        {
            return new Path();
        }

        @Override
        public String getInstancesPoolName()
        {
            return POOL_NAME;
        }

        @Override
        public void restoreInstanceInitialState(final Path instance)
        {
            // rewind clears lines and curves but keeps the path's internal storage for faster
            // reuse, unlike reset.
            instance.rewind();
        }
    }

    private static class PaintInstancesPoolDelegateImpl implements InstancesPoolDelegate<Paint>
    {
        private static final String POOL_NAME = "PaintInstancesPool";

        @Override
        public Paint createInstance()
        {
            return new Paint();
        }

        @Override
        public String getInstancesPoolName()
        {
            return POOL_NAME;
        }

        @Override
        public void restoreInstanceInitialState(final Paint instance)
        {
            // Paint.reset restores default flags, color, style and stroke settings, so one user's
            // paint settings do not leak into the next.
            instance.reset();
        }
    }

    private static class RectFInstancesPoolDelegateImpl implements InstancesPoolDelegate<RectF>
    {
        private static final String POOL_NAME = "RectFInstancesPool";

        @Override
        public RectF createInstance()
        {
            return new RectF();
        }

        @Override
        public String getInstancesPoolName()
        {
            return POOL_NAME;
        }

        @Override
        public void restoreInstanceInitialState(final RectF instance)
        {
            // Zeroes all four edges, leaving an empty rectangle at the origin.
            instance.left = 0;
            instance.right = 0;
            instance.top = 0;
            instance.bottom = 0;
        }
    }

    private static class PointFListInstancesPoolDelegateImpl implements InstancesPoolDelegate<List<PointF>>
    {
        private static final String POOL_NAME = "PointFListInstancesPool";

        @Override
        public List<PointF> createInstance()
        {
            // A plain growable list; its capacity is kept across reuse because only clear is
            // applied.
            return new ArrayList<>();
        }

        @Override
        public String getInstancesPoolName()
        {
            return POOL_NAME;
        }

        @Override
        public void restoreInstanceInitialState(final List<PointF> instance)
        {
            // Empties the list but keeps the list object; its former elements stay wherever they
            // came from.
            instance.clear();
        }
    }
}
