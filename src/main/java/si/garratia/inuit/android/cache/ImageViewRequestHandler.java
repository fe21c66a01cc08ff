/*
 * Drives an ImageView from image request callbacks: on enqueue it shows the placeholder, on load
 * it wraps the bitmap in a private BitmapDrawable subclass, and on error it shows the error
 * resource. That subclass marks drawables this handler set, so shouldProcess can tell a loaded
 * image apart from a placeholder. When such an image is off screen, shouldProcess swaps back to
 * the placeholder and registers a pre-draw listener that reloads the request once the view is
 * visible again. Each callback first resolves the request owner and does nothing if it is not an
 * ImageView.
 */
package si.garratia.inuit.android.cache;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import si.garratia.inuit.android.util.Response;

/**
 * Concrete implementation of {@link ImageCallback} for {@link android.widget.ImageView}
 */
public class ImageViewRequestHandler implements ImageCallback {
    private static final String TAG = "ImageViewRequestHandler";

    /**
     * Returns null both when the owner is gone and when it is not an ImageView, logging only the
     * second case; every caller treats null as nothing to do.
     */
    private ImageView extractImageView(ImageRequest request) {

        Object target = request.getOwner();
        if (target == null) {
            return null;
        }

        if (!(target instanceof ImageView)) {
            Log.w(TAG, "ImageViewHandler attached to a non ImageView instance. Request: " + request);

            return null;
        }

        return (ImageView) target;
    }

    @Override
    public void onLoaded(ImageRequest request, Response<Bitmap> result) {
        ImageView imageView = extractImageView(request);

        if (imageView == null) {
            return;
        }

        Bitmap bitmap = result.getValue();
        if (bitmap == null) {
            return;
        }

        imageView.setImageDrawable(new ImageDrawable(imageView.getResources(), bitmap));
    }

    @Override
    @SuppressLint("NewApi")
    public void onEnqueued(ImageRequest request) {
        ImageView imageView = extractImageView(request);
        if (imageView == null) {
            return;
        }

        // Only on API level 17 is the view switched to a software layer before the placeholder is
        // applied.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (request.getPlaceholderResource() != 0) {
            imageView.setImageResource(request.getPlaceholderResource());
        }
    }

    @Override
    public void onError(ImageRequest request, Throwable exception) {
        ImageView imageView = extractImageView(request);
        if (imageView == null) {
            return;
        }

        if (request.getErrorResource() != 0) {
            // A failed image must not turn into a crash, so an OutOfMemoryError raised while
            // setting the error resource is logged and swallowed.
            try {
                imageView.setImageResource(request.getErrorResource());
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Failed to set error image because OOM", e);
            }
        }
    }

    @Override
    public boolean shouldProcess(ImageRequest request) {

        ImageView imageView = extractImageView(request);
        if (imageView == null) {
            return false;
        }

        Rect tempRect = new Rect();
        // The reset applies only when the current drawable is an ImageDrawable; a hidden
        // placeholder or a drawable set elsewhere makes this return false. True means the
        // placeholder was restored and the retry listener registered.
        if ((imageView.getWindowVisibility() != View.VISIBLE || !imageView.getGlobalVisibleRect(tempRect) || !imageView
            .isShown()) &&
            imageView.getDrawable() instanceof ImageDrawable) {

            // The loaded image is not visible: reset it and reload the request once the view is drawn
            imageView.setImageResource(request.getPlaceholderResource() == 0 ? android.R.color.transparent : request.getPlaceholderResource());

            imageView.destroyDrawingCache();

            // Register listener
            ViewTreeObserver observer = imageView.getViewTreeObserver();
            observer.addOnPreDrawListener(new PreDrawRetry(request, observer));

            return true;
        }

        return false;
    }

    /**
     * Exists only as a marker type for the instanceof check in shouldProcess.
     */
    private static final class ImageDrawable extends BitmapDrawable {

        public ImageDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }
    }

    /**
     * Reloads the request once its view becomes visible.
     */
    private static class PreDrawRetry implements ViewTreeObserver.OnPreDrawListener,
        Runnable {

        /**
         * {@link ImageRequest}
         */
        private ImageRequest request;

        /**
         * {@link ViewTreeObserver}
         */
        private ViewTreeObserver observer;

        /**
         * Create a {@literal PreDrawRetry} instance
         *
         * @param request {@link ImageRequest}
         * @param observer {@link ViewTreeObserver}
         */
        public PreDrawRetry(ImageRequest request, ViewTreeObserver observer) {
            this.request = request;
            this.observer = observer;
        }

        @Override
        public boolean onPreDraw() {

            // Listeners cannot be removed from a dead observer, so the references are dropped
            // instead and true lets drawing go on.
            if (observer == null || !observer.isAlive()) {

                // We cannot remove the OnPreDrawListener from a observer which is not alive
                observer = null;
                request = null;

                return true;
            }

            // The cast holds because this listener is only registered by shouldProcess, after the
            // owner was checked to be an ImageView; a vanished owner unregisters and returns false
            // to skip this draw pass.
            ImageView view = (ImageView) request.getOwner();
            if (view == null) {
                observer.removeOnPreDrawListener(this);

                return false;
            }

            Rect rect = new Rect();
            // Once visible, the listener removes itself so the reload is posted once, then run()
            // follows 50 ms later on the view's handler.
            if (view.getGlobalVisibleRect(rect) && view.getWindowVisibility() == View.VISIBLE) {
                observer.removeOnPreDrawListener(this);

                String message = "Reload image request:" + request;

                view.getHandler().postDelayed(this, 50);
            }

            return true;
        }

        @Override
        public void run() {
            // The request may have become inactive during the delay, so it is reloaded only if
            // still active.
            if (request.isActive()) {
                request.load(true);
            }
        }
    }
}
