/*
 * Image-specific service on top of BaseService, kept as one instance per context by
 * ImageServiceManager and limited to four workers. enqueue completes at once from the memory cache
 * when the URL is cached. nextPending only hands out requests whose focus URL is null or allowed
 * in keyFocus, so focusKey, allowKey and blockKey steer which group of requests gets processed. On
 * OutOfMemoryError the manager trims memory and the request is put back at the front of the queue
 * once, marked by a retry header; a second one becomes a failure.
 */
package si.garratia.inuit.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import si.garratia.inuit.android.util.Response;

/**
 * Image loading service with an in-memory cache.
 */
public class ImageService extends BaseService<ImageRequest, Bitmap> {
    private static final String TAG = "ImageService";
    /**
     * Set to "true" on a request once it has been requeued after an OutOfMemoryError.
     */
    private static final String RETRY_HEADER = "Inuit-ImgReq-Retried";
    /**
     * Read by ImageRequestHandler to decide whether the bitmap is decoded.
     */
    static final String PREFETCH_HEADER = "Inuit-Prefetch-Only";

    /**
     * Gate used by nextPending. Only keys from getFocusUrl() mapped to TRUE, or a null key, are handed
     * to workers. Blocked and unknown keys wait.
     */
    private Map<String, Boolean> keyFocus = new HashMap<>();
    private Cache<String, Response<Bitmap>> memoryCache;
    private ImageServiceManager manager;

    public ImageService(Context context, ImageServiceManager manager) {
        super(manager.getRequestHandler());
        this.memoryCache = ImageServiceManager.getInstance(context).getCache();
        this.manager = manager;
    }

    @Override
    protected int getThreadLimit() {
        return 4;
    }

    /**
     * Drops inactive requests from allRequests and calls updateState on the rest.
     */
    private void updateRequests() {
        Iterator<ImageRequest> iterator = allRequests.iterator();
        while (iterator.hasNext()) {
            BaseRequest2 request = iterator.next();
            if (!request.isActive()) {
                iterator.remove();
                continue;
            }
            ((ImageRequest) request).updateState();
        }
    }


    @Override
    protected void cancelPending() {
        Iterator<ImageRequest> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            BaseRequest2 request = iterator.next();
            iterator.remove();
            request.cancel();
        }
    }

    /**
     * On the main thread this runs updateRequests directly. Otherwise it posts the work to the
     * front of the handler's queue and blocks until that work has finished. If the post fails, the
     * flag becomes false and the method returns without running it.
     */
    public void onLowMemory() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            updateRequests();
            return;
        }


        final Object lock = new Object();
        // A one-element array so the anonymous Runnable can write the flag.
        final boolean[] keepWaiting = {true};
        // Posting under the lock keeps the Runnable from clearing the flag before the post's
        // result is assigned, since the Runnable must take the same lock first.
        synchronized (lock) {
            keepWaiting[0] = handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateRequests();
                    } finally {
                        synchronized (lock) {
                            keepWaiting[0] = false;
                            lock.notify();
                        }
                    }
                }
            });
        }

        // The flag is rechecked under the lock after every wakeup, so a notify cannot fall between
        // the check and the wait. An interrupt is logged and the caller keeps waiting.
        synchronized (lock) {
            while (keepWaiting[0]) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Log.w(TAG, "Interrupted while notifying low memory", e);
                }
            }
        }
    }

    @Override
    protected synchronized ImageRequest nextPending() {
        Iterator<ImageRequest> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            ImageRequest request = iterator.next();
            String key = request.getFocusUrl();
            if (key == null || Boolean.TRUE.equals(keyFocus.get(key))) {
                iterator.remove();
                return request;
            }
        }
        return null;
    }

    /**
     * Synchronized on the class, so concurrent callers for the same context end up sharing one
     * registered instance.
     */
    public static synchronized ImageService getInstance(Context context) {
        ImageServiceManager manager = ImageServiceManager.getInstance(context);
        ImageService imageService = manager.getService(context);
        if (imageService == null) {
            imageService = new ImageService(context, manager);
            manager.register(context, imageService);
        }
        return imageService;
    }

    @Override
    protected ImageRequest createRequest(Object owner, String url) {
        return new ImageRequest(this, owner, url);
    }

    /**
     * Blocks every other known key, then allows this one and adds it if new; allowKey posts a
     * queue start so waiting requests can run.
     */
    public synchronized void focusKey(String key) {
        for (String keyInList: keyFocus.keySet()) {
            if (!keyInList.equals(key)) {
                blockKey(keyInList);
            }
        }
        allowKey(key);
    }

    public synchronized void blockKey(String key) {
        keyFocus.put(key, Boolean.FALSE);
    }

    public synchronized void allowKey(String key) {
        keyFocus.put(key, Boolean.TRUE);
        handler.post(processQueueTask);
    }

    @Override
    public synchronized void enqueue(ImageRequest request) {
        Response<Bitmap> bitmap = memoryCache.get(request.getUrl());
        if (bitmap != null) {
            request.complete(bitmap, null);
            return;
        }
        super.enqueue(request);
    }

    @Override
    protected RequestResult<ImageRequest, Bitmap> buildErrorOutcome(ImageRequest data, Throwable e) {
        RequestResult<ImageRequest, Bitmap> result = null;

        try {
            manager.trimMemory();
            if (!Boolean.valueOf(data.getHeader(RETRY_HEADER))) {
                Log.w(TAG, "Retrying image download because of OOM");
                data.setHeader(RETRY_HEADER, String.valueOf(true));

                // Push the request on top of the queue, so that it is processed as soon as
                // possible.
                synchronized (this) {
                    pendingRequests.add(0, data);
                    handler.post(processQueueTask);
                }
            } else {
                Log.w(TAG, "OOM " + data + " even after clearing up references", e);
                result = RequestResult.failure(data, e);
            }
        } finally {
            resume();
        }
        return result;
    }

}
