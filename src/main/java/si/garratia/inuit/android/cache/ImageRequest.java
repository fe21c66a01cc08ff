/*
 * Describes one image load for an ImageService. It holds sizes, quality, progressive and resource
 * settings, and passes base-request results on to ImageCallback listeners. A dirty flag records
 * whether any setting changed since the last enqueue. load hands the request to the service only
 * when it is dirty or forced and not already processing. Completion marks the request finished and
 * empties the listener list, and updateState can reopen it when a listener asks for reprocessing.
 * All state is guarded by the object's monitor.
 */
package si.garratia.inuit.android.cache;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import si.garratia.inuit.android.util.Response;

public class ImageRequest extends BaseRequest2<ImageService, Bitmap> implements BaseRequest2.RequestListener<Bitmap> {
    private static final String LOG_TAG = "ImageRequest";

    private List<ImageCallback> listeners = new ArrayList<>();

    private int targetWidth;

    private int targetHeight;

    private int cropWidth;

    private int cropHeight;

    private int placeholderResource;

    private int errorResource;

    private Priority quality;

    private boolean progressive;

    /**
     * Starts true so the first load enqueues even when no setting has changed; each setter ORs in
     * whether its value actually changed, and load clears it after enqueueing.
     */
    private boolean dirty = true;

    private boolean finished;

    public String focusUrl;

    public ImageRequest(ImageService service, Object owner, String url) {
        super(service, owner, url);
        // Registers this object as its own base listener, so onResult, onError and onEnqueued
        // forward each event to every listener.
        setListener(this);
    }

    public synchronized ImageRequest setFocusUrl(String url) {
        focusUrl = url;
        return this;
    }

    @Override
    protected void onCancel() {
        service.cancel(this);
    }

    @Override
    public synchronized boolean isCacheable() {
        // Has a side effect: it calls load(false), which may enqueue the request, and reports
        // whether the request was dirty.
        return load(false);
    }

    public synchronized String getFocusUrl() {
        return focusUrl;
    }

    public synchronized int getPlaceholderResource() {
        return placeholderResource;
    }

    public synchronized int getErrorResource() {
        return errorResource;
    }

    public synchronized int getCropHeight() {
        return cropHeight;
    }

    public synchronized int getCropWidth() {
        return cropWidth;
    }

    public synchronized Priority getQuality() {
        return quality;
    }

    public synchronized int getTargetHeight() {
        return targetHeight;
    }

    public synchronized int getTargetWidth() {
        return targetWidth;
    }

    public synchronized boolean isProgressive() {
        return progressive;
    }

    @Override
    public String toString() {
        return "[url: " + url + ", id:" + System.identityHashCode(this) + ", target width/height: " + targetWidth + "," + targetHeight + "]";
    }

    protected synchronized void updateState() {
        if (!finished) {
            return;
        }
        for (ImageCallback callback : listeners) {
            // shouldProcess sits left of the OR so every listener is asked, even after an earlier
            // one has already set dirty; a request made dirty here stops counting as finished.
            dirty = callback.shouldProcess(this) || dirty;
        }
        finished = !dirty;
    }

    public synchronized void prefetch() {
        // The header is set even when the request is already finished; load removes it again, so a
        // later load enqueues without it.
        setHeader(ImageService.PREFETCH_HEADER, Boolean.TRUE.toString());
        if (finished) {
            return;
        }
        service.enqueue(this);
    }

    public synchronized boolean hasResizeHints() {
        // Any positive dimension counts; for example, setTargetSize(0, 0) with setCropSize(0, 120)
        // gives true.
        return (targetWidth > 0 || targetHeight > 0 || cropWidth > 0 || cropHeight > 0);
    }

    public synchronized ImageRequest setProgressive(boolean progressive) {
        this.dirty = this.dirty || this.progressive != progressive;
        this.progressive = progressive;
        return this;
    }

    public synchronized boolean load(boolean force) {
        headers.remove(ImageService.PREFETCH_HEADER);
        if (!isActive()) {
            Log.w(LOG_TAG, "Trying to load an image on a invalid request");
            return false;
        }
        // The return value is this flag, not whether enqueue happened: with processing already
        // true and force set, it returns true without enqueueing.
        boolean shouldEnqueue = dirty || force;
        if (shouldEnqueue && !processing) {
            finished = false;
            // Set before enqueue: a memory cache hit completes inside enqueue and clears it again.
            processing = true;
            service.enqueue(this);
            dirty = false;
        }
        return shouldEnqueue;
    }

    public synchronized ImageRequest addListener(ImageCallback callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
            // A new listener marks the request dirty, so the next load enqueues again even if no
            // setting changed.
            dirty = true;
        }
        return this;
    }

    @Override
    public ImageRequest setPriority(int priority) {
        synchronized (this) {
            // Compares against the old priority before super.setPriority overwrites it; swapping
            // the order would always see equal values.
            dirty = dirty || this.priority != priority;
        }
        super.setPriority(priority);
        return this;
    }

    @Override
    public void onCancelled() {

    }

    @Override
    protected synchronized void complete(Response<Bitmap> response, Throwable error) {
        // Set before super.complete so the request already reads as finished during that call;
        // listeners are cleared only afterwards, so each one must be added again before a later
        // load.
        finished = true;
        super.complete(response, error);
        listeners.clear();
    }

    public synchronized ImageRequest setPlaceholderResource(int placeholderResource) {
        this.dirty = this.dirty || this.placeholderResource != placeholderResource;
        this.placeholderResource = placeholderResource;
        return this;
    }

    public synchronized ImageRequest setTargetSize(int w, int h) {
        this.dirty = this.dirty || this.targetWidth != w || this.targetHeight != h;
        this.targetWidth = w;
        this.targetHeight = h;
        return this;
    }

    public synchronized ImageRequest setCropSize(int w, int h) {
        this.dirty = this.dirty || this.cropWidth != w || this.cropHeight != h;
        this.cropWidth = w;
        this.cropHeight = h;
        return this;
    }

    public synchronized ImageRequest setQuality(Priority quality) {
        this.dirty = this.dirty || this.quality != quality;
        this.quality = quality;
        return this;
    }

    @Override
    public synchronized void onResult(Response<Bitmap> result) {
        for (ImageCallback callback : listeners) {
            callback.onLoaded(this, result);
        }
    }

    @Override
    public synchronized void onError(Throwable error) {
        for (ImageCallback callback : listeners) {
            callback.onError(this, error);
        }
    }

    @Override
    public synchronized void onEnqueued() {
        for (ImageCallback callback : listeners) {
            callback.onEnqueued(this);
        }
    }
}
