/*
 * Callbacks for image requests: a check before processing, plus notifications for enqueueing,
 * errors and a loaded bitmap.
 */
package si.garratia.inuit.android.cache;

import android.graphics.Bitmap;

import si.garratia.inuit.android.util.Response;

public interface ImageCallback {
    boolean shouldProcess(ImageRequest request);

    void onError(ImageRequest request, Throwable error);

    void onEnqueued(ImageRequest request);

    void onLoaded(ImageRequest request, Response<Bitmap> bitmap);
}
