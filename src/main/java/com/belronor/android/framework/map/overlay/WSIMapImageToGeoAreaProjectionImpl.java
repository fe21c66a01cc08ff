/*
 * Converts between pixels of an overlay image and pixels on the map view, using pooled instances.
 * obtain takes an instance from a pool of five, and initialize projects the image's geo bounds to
 * screen corners through a pooled Mercator projection. From those corners it derives the image's
 * visibility and one image-to-screen scale. release hands the instance back to the pool, and the
 * delegate's restore hook zeroes the instance. A read-write lock guards the state, so getters and
 * conversions see either a whole initialize or a whole reset.
 */
package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class WSIMapImageToGeoAreaProjectionImpl implements WSIMapImageToGeoAreaProjection {

    /**
     * Tells the pool how to create, reset and name instances. Because this class is nested, it can
     * reach the private constructor.
     */
    private static class WSIMapImageToGeoAreaProjectionImplInstancesPoolDelegateImpl 
                                implements InstancesPoolDelegate<WSIMapImageToGeoAreaProjectionImpl> {

        private static final String POOL_NAME = "WSIMapImageToGeoAreaProjectionImplInstancesPool";
        
        @Override
        public WSIMapImageToGeoAreaProjectionImpl createInstance() {
            return new WSIMapImageToGeoAreaProjectionImpl();
        }

        @Override
        public void restoreInstanceInitialState(WSIMapImageToGeoAreaProjectionImpl projection) {
            projection.restoreInitialState();            
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }
    }

    private static final int INSTANCES_POOL_SIZE = 5;
    
    private static final InstancesPool<WSIMapImageToGeoAreaProjectionImpl> INSTANCES_POOL = 
                InstancesPoolFactory.createInstancesPool(INSTANCES_POOL_SIZE, 
                                                         new WSIMapImageToGeoAreaProjectionImplInstancesPoolDelegateImpl());
    
    private final String mTag = WSIMapImageToGeoAreaProjectionImpl.class.getSimpleName();
    
    private final ReadWriteLock mStateLock  = new ReentrantReadWriteLock();
    
    private final PointF mImageOnScrnTopRightPoint    = new PointF();
    private final PointF mImageOnScrnBottomLeftPoint  = new PointF();
    private final RectF  mScrnArea                    = new RectF();
    private final RectF  mImageOnScrnArea             = new RectF();
    
    private LatLngBounds    mImageBounds;
    private LatLngBounds    mMapVisibleRegion;
    private boolean         mImageVisible;
    /**
     * Starts true, so a new instance reports released until initialize sets it false.
     * restoreInitialState sets it true again.
     */
    private boolean         mReleased = true;

    /**
     * Image pixels per on-screen pixel. Conversions multiply screen offsets by it and divide image
     * offsets by it.
     */
    private float mImagePixelToScrnPixelRatio;
    
    
    private WSIMapImageToGeoAreaProjectionImpl() {}
    
    static WSIMapImageToGeoAreaProjection obtain(LatLngBounds mapVisibleRegion, 
                                                 int mapViewWidthPx, 
                                                 int mapViewHeightPx, 
                                                 int imageWidthPx, 
                                                 int imageHeightPx, 
                                                 LatLngBounds bounds) {
        WSIMapImageToGeoAreaProjectionImpl projection = INSTANCES_POOL.takeInstance();
        projection.initialize(mapVisibleRegion, mapViewWidthPx, mapViewHeightPx, imageWidthPx, imageHeightPx, bounds);
        return projection;
    }


    private void initialize(LatLngBounds mapVisibleRegion, 
                            int mapViewWidthPx, 
                            int mapViewHeightPx, 
                            int imageWidthPx, 
                            int imageHeightPx, 
                            LatLngBounds bounds) {

        
        MapConfigInfo.d(mTag, "initialize :: "
                            + "mapVisibleRegion = " + mapVisibleRegion 
                            + ", mapViewWidth = " + mapViewWidthPx 
                            + ", mapViewHeight = " + mapViewHeightPx 
                            + ", imageWidth = " + imageWidthPx
                            + ", imageHeight = " + imageHeightPx
                            + ", imageBounds = " + bounds);
        
        try {
            mStateLock.writeLock().lock();
            mMapVisibleRegion = mapVisibleRegion;
            mImageBounds = bounds;
            // The screen rect runs from (0,0) to (width,height). Top and left stay 0, from
            // construction or from restoreInitialState.
            mScrnArea.bottom    = mapViewHeightPx;
            mScrnArea.right     = mapViewWidthPx;
            
            // The Mercator projection is borrowed from its own pool, used for just the two corner
            // conversions, and released right after them.
            MercatorWSIMapProjection wsiMapProjection = MercatorWSIMapProjection.INSTANCES_POOL.takeInstance();
            wsiMapProjection.initialize(mapViewWidthPx, mapVisibleRegion);
            wsiMapProjection.toOnScreenCoordinates(bounds.northeast, mImageOnScrnTopRightPoint);
            wsiMapProjection.toOnScreenCoordinates(bounds.southwest, mImageOnScrnBottomLeftPoint);
            wsiMapProjection.release();
            
            // Screen y grows downward, so the northeast corner gives the top edge and the
            // southwest corner gives the bottom edge.
            mImageOnScrnArea.top    = mImageOnScrnTopRightPoint.y;
            mImageOnScrnArea.left   = mImageOnScrnBottomLeftPoint.x;
            mImageOnScrnArea.bottom = mImageOnScrnBottomLeftPoint.y;
            mImageOnScrnArea.right  = mImageOnScrnTopRightPoint.x;
            
            // RectF.intersect reports whether the two rects overlap. When they do, it shrinks
            // mImageOnScrnArea to the overlap, so getImageOnScreenArea returns only the visible
            // part. When they do not, the rect keeps the full projected image.
            mImageVisible = mImageOnScrnArea.intersect(mScrnArea);
            
            // Uses the unclipped corner points, not the clipped area. Example: a 512 px image
            // spanning 256 screen px across gives 2.0, and 512 px spanning 512 px down gives 1.0.
            double imagePixelToScrnPixelHorizontalRatio = 
                    imageWidthPx / (double)(mImageOnScrnTopRightPoint.x - mImageOnScrnBottomLeftPoint.x);
            double imagePixelToScrnPixelVerticalRatio = 
                    imageHeightPx / (double)(mImageOnScrnBottomLeftPoint.y - mImageOnScrnTopRightPoint.y);
            // One ratio serves both axes: the smaller of the two, which is 1.0 in the example
            // above. A zero on-screen span makes that axis's division Infinity, or NaN if the
            // image size is also 0.
            mImagePixelToScrnPixelRatio = (float)Math.min(imagePixelToScrnPixelHorizontalRatio, 
                                                          imagePixelToScrnPixelVerticalRatio);
            // The instance is marked in use only after every field is set, while the write lock is
            // still held.
            mReleased = false;
        } finally {
            mStateLock.writeLock().unlock();
        }
    }
    
    
    /**
     * Reached through the pool delegate. It zeroes every field under the write lock and nulls both
     * bounds, so a pooled instance keeps nothing from its last use.
     */
    private void restoreInitialState() {
        try {
            mStateLock.writeLock().lock();
            
            mImageOnScrnTopRightPoint.x     = 0.0F;
            mImageOnScrnTopRightPoint.y     = 0.0F;
            mImageOnScrnBottomLeftPoint.x   = 0.0F;
            mImageOnScrnBottomLeftPoint.y   = 0.0F;

            mScrnArea.top       = 0.0F;
            mScrnArea.left      = 0.0F;
            mScrnArea.bottom    = 0.0F;
            mScrnArea.right     = 0.0F;
            
            mImageOnScrnArea.top        = 0.0F;
            mImageOnScrnArea.left       = 0.0F;
            mImageOnScrnArea.bottom     = 0.0F;
            mImageOnScrnArea.right      = 0.0F;
            
            mImagePixelToScrnPixelRatio = 0.0F;
            
            mImageVisible = false;
            
            mMapVisibleRegion = null;
            mImageBounds = null;
            
            mReleased = true;
        } finally {
            mStateLock.writeLock().unlock();
        }
    }

    @Override
    public LatLngBounds getImageBounds() {
        try {
            mStateLock.readLock().lock();
            return mImageBounds;
        } finally {
            mStateLock.readLock().unlock();
        }
    }


    @Override
    public RectF getImageOnScreenArea() {
        try {
            mStateLock.readLock().lock();
            // Hands out the internal RectF itself. The caller sees later changes from initialize
            // or restore, and any write to it alters this projection. The lock covers only the
            // reference read.
            return mImageOnScrnArea;
        } finally {
            mStateLock.readLock().unlock();
        }
    }


    @Override
    public LatLngBounds getMapVisibleRegion() {
        try {
            mStateLock.readLock().lock();
            return mMapVisibleRegion;
        } finally {
            mStateLock.readLock().unlock();
        }
    }


    @Override
    public boolean isImageVisible() {
        try {
            mStateLock.readLock().lock();
            return mImageVisible;
        } finally {
            mStateLock.readLock().unlock();
        }
    }
    
    @Override
    public boolean isReleased() {
        try {
            mStateLock.readLock().lock();
            return mReleased;
        } finally {
            mStateLock.readLock().unlock();
        }
    }

    @Override
    public void release() {
        // Only notifies the pool. Zeroing the state is done by the delegate's restore hook, not
        // here.
        INSTANCES_POOL.notifyInstanceNotInUse(this);
    }


    @Override
    public void toImageCoordinates(PointF onScreenPoint, PointF imagePoint) {
        try {
            mStateLock.readLock().lock();
            // Offsets are measured from the image's top-left on screen. Example: with bottom-left
            // x 100 and ratio 2, screen x 150 maps to image x 100.
            imagePoint.x = (onScreenPoint.x - mImageOnScrnBottomLeftPoint.x) * mImagePixelToScrnPixelRatio;
            imagePoint.y = (onScreenPoint.y - mImageOnScrnTopRightPoint.y) * mImagePixelToScrnPixelRatio;
        } finally {
            mStateLock.readLock().unlock();
        }
    }


    @Override
    public void toOnScreenCoordinates(PointF imagePoint, PointF onScreenPoint) {
        try {
            mStateLock.readLock().lock();
            // This is the inverse of toImageCoordinates: image x 100 / 2 + 100 gives screen x 150.
            // After a reset the ratio is 0, so the division yields Infinity or NaN.
            onScreenPoint.x = imagePoint.x / mImagePixelToScrnPixelRatio + mImageOnScrnBottomLeftPoint.x;
            onScreenPoint.y = imagePoint.y / mImagePixelToScrnPixelRatio + mImageOnScrnTopRightPoint.y;
        } finally {
            mStateLock.readLock().unlock();
        }
    }

}
