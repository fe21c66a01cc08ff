/*
 * Lets a callback implement only onLoaded: the other methods are no-ops, and shouldProcess returns
 * false, so the adapter never makes updateState mark a request dirty.
 */
package si.garratia.inuit.android.cache;

import android.graphics.Bitmap;

import si.garratia.inuit.android.util.Response;

public abstract class ImageRequestAdapter implements ImageCallback {

    @Override
    public abstract void onLoaded(ImageRequest request, Response<Bitmap> response);

    @Override
    public boolean shouldProcess(ImageRequest request) {
        return false;
    }

    @Override
    public void onEnqueued(ImageRequest request) {
    }

    @Override
    public void onError(ImageRequest request, Throwable error) {
    }
}
