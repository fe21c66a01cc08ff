/*
 * Loads images by url into image views, listeners and lazy drawables through a memory cache, a
 * file cache and a small pool of download threads. A display or load call first checks the
 * size-keyed memory cache; on a miss it joins or creates an ImageRequest in pendingRequests, and
 * starts a DownloadWorker when fewer than four are running. Workers wait on the pause latch, try
 * the file cache, then download, and queue each finished request in completedRequests.
 * RequestNotifier runs those requests on the main thread, where each one fills the memory cache
 * and calls its weakly held listeners. The pendingRequests monitor guards the pending and running
 * lists, requestsByView and the worker count.
 */
package com.garrotor.droid.foxwogx.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

import si.garratia.inuit.android.cache.ThreadLatch;
import si.garratia.inuit.android.log.InuitLog;

/**
 * Loads images from urls into image views and drawables, keeping decoded images in a memory cache
 * backed by a file cache.
 */
public class ImageLoader {
    public static final int DEFAULT_STYLE = 0;
    // small cache if <= 24MB
    private static final long SMALL_CACHE_BYTES = 3 * 1024 * 1024;
    // medium cache if <= 48MB
    private static final long MEDIUM_CACHE_BYTES = 6 * 1024 * 1024;
    // otherwise large cache!
    private static final long LARGE_CACHE_BYTES = 10 * 1024 * 1024;
    // smaller limits since we don't have much memory anyway
    private static final long SMALL_MAX_IMAGE_BYTES = 512 * 1024;
    private static final long LARGE_MAX_IMAGE_BYTES = 2376000L;
    private static final int MAX_DOWNLOAD_THREADS = 4;
    protected static ImageLoader instance;
    /**
     * Maximum heap in whole megabytes, computed once at class load and used to pick both the
     * memory cache budget and maxImageSize.
     */
    private static long heapSizeMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
    /**
     * A heap of 48 MB or less gives the smaller limit; ImageRequest.run keeps any image whose
     * measured size is not below this limit out of the memory cache, though its listeners still
     * receive it.
     */
    private static long maxImageSize = heapSizeMb <= 48 ? SMALL_MAX_IMAGE_BYTES : LARGE_MAX_IMAGE_BYTES;
    /**
     * Estimates memory use as four bytes per bitmap pixel, e.g. 100 by 50 pixels gives 20000; a
     * drawable without a bitmap counts as 1024. Used both for memory cache accounting and for the
     * maxImageSize check.
     */
    private static LruCache.SizeOf<Drawable> drawableSizer = new LruCache.SizeOf<Drawable>() {
        public int sizeOf(Drawable v) {
            if (v instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) v).getBitmap();
                if (b != null) {
                    return b.getWidth() * b.getHeight() * 4;
                }
            }
            return 1024;
        }
    };
    /**
     * Keys are urls with the suffix from appendSizeToUrl, so the same url requested at two sizes
     * is cached twice.
     */
    private LruCache<String, Drawable> memoryCache;
    /**
     * Workers await this latch before taking each request; pause closes it and resume opens it, so
     * scrolling holds back new downloads but not ones already running.
     */
    private ThreadLatch pauseController = new ThreadLatch();
    private int activeDownloads = 0;  // total number of download task threads running

    /**
     * Its monitor also guards runningRequests, requestsByView and activeDownloads, and is what
     * idle workers wait on.
     */
    private final List<ImageRequest> pendingRequests = new LinkedList<ImageRequest>();
    /**
     * Requests taken by a worker and not yet finished; its size decides whether delivery is
     * delayed to batch results.
     */
    private List<ImageRequest> runningRequests = new LinkedList<ImageRequest>();
    /**
     * Keys are held weakly, so a discarded view drops out; each value holds its callback strongly,
     * which keeps the callback alive while the request stores only a weak reference to it.
     */
    private WeakHashMap<ImageView, ImageViewCallback> requestsByView = new WeakHashMap<ImageView, ImageViewCallback>();
    /**
     * Finished requests waiting to be delivered on the main thread; filled by workers and drained
     * by RequestNotifier.
     */
    private final Queue<ImageRequest> completedRequests = new LinkedList<ImageRequest>();
    private ImageCache fileCache;

    private Handler mainHandler;
    private Runnable notifier = new RequestNotifier();

    /**
     * Drains completedRequests on the main thread, running each request so cache writes and
     * listener calls happen there. Because the lock is held while running, a worker finishing
     * meanwhile blocks until the batch has been delivered.
     */
    private class RequestNotifier implements Runnable {

        @Override
        public void run() {
            synchronized (completedRequests) {
                if (!completedRequests.isEmpty()) {
                    InuitLog.info("Notifiying " + completedRequests.size() + " requests");
                    ImageRequest request = completedRequests.poll();
                    while (request != null) {
                        request.run();
                        request = completedRequests.poll();
                    }// looping until the last request is processed
                }
            }
        }

    }

    /**
     * Listener linking one image view to its request; the view is held weakly so a pending
     * download does not keep it alive.
     */
    private class ImageViewCallback implements ImageLoadListener {
        public WeakReference<ImageView> viewRef;
        private ImageRequest request;

        public ImageViewCallback(ImageView view, String url) {
            this.viewRef = new WeakReference<ImageView>(view);
        }

        /**
         * Once a result arrives, drops this view's entry and any entry whose view was collected,
         * so a later display call for the same view goes through enqueueRequest again instead of
         * returning early.
         */
        private void removeStaleEntries() {
            // lets clean up some stale entries
            ImageView view = viewRef.get();
            synchronized (pendingRequests) {
                for (Iterator<Map.Entry<ImageView, ImageViewCallback>> i = requestsByView.entrySet().iterator(); i.hasNext(); ) {
                    Map.Entry<ImageView, ImageViewCallback> entry = i.next();
                    if (entry.getKey() == view || entry.getKey() == null) {
                        i.remove();
                    }
                }
            }
        }

        public void setRequest(ImageRequest request) {
            this.request = request;
        }

        /**
         * Detaches from the request; if this was its last live listener, the request becomes
         * cancelled and a worker running it is interrupted.
         */
        public void cancel() {
            request.removeCallback(this);
        }

        public void onImageFailed(String url, Throwable e) {
            removeStaleEntries();
            InuitLog.info("ImageLoader - [" + hashCode() + "] Could not retrieve image from:" + url);
        }

        /**
         * Does nothing when the view has already been collected.
         */
        public void onImageLoaded(String url, Drawable drawable) {
            removeStaleEntries();
            ImageView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.setImageDrawable(drawable);
        }
    }

    public ImageLoader(FileCache cache, Context context) {
        this(cache, context, DEFAULT_STYLE);
    }

    /**
     * The memory cache budget follows heap size: at most 24 MB gives 3 MB, at most 48 MB gives 6
     * MB, otherwise 10 MB. The Handler binds to the calling thread's looper, so results are
     * delivered on whichever thread constructed the loader.
     */
    public ImageLoader(FileCache cache, Context context, int style) {
        memoryCache = new LruCache<String, Drawable>((heapSizeMb <= 24 ? SMALL_CACHE_BYTES : heapSizeMb <= 48 ? MEDIUM_CACHE_BYTES
                : LARGE_CACHE_BYTES), drawableSizer);
        fileCache = new ImageCache(cache, context.getResources(), style);
        mainHandler = new Handler();

        InuitLog.info("ImageLoader - Detected VM Heap Size: " + heapSizeMb + "MB");
    }

    /**
     * Resumes the image loader "worker threads" and begin processing download requests again
     */
    public void resume() {
        pauseController.open();
    }

    /**
     * Pauses this image loader's worker threads and prevent new requests from dispatching
     */
    public void pause() {
        pauseController.close();
    }

    /**
     * Lazily creates one shared loader backed by a 10 MB file cache in an imageCache folder under
     * the app cache directory, built with the application context.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        File cacheDir = context.getCacheDir();
        FileCache fileCache = new FileCache(new File(cacheDir, "imageCache"), 10 * 1024 * 1024);
        instance = new ImageLoader(fileCache, context.getApplicationContext());

        return instance;
    }

    /**
     * appends hash style image size request to url
     */
    public static String appendSizeToUrl(String url, int width, int height) {
        // let's append hash thing for image size encoded in hash, eg: .../image.gif#w=90&h=90
        if (width > 0 || height > 0) {
            // E.g. width 90 and height 90 give ".../image.gif#w=90&h=90", while -1 and 90 give
            // "#w=-1&h=90"; when both are at most zero the url comes back unchanged, which is the
            // key for unsized requests.
            String suffix = String.format(Locale.US, "#w=%d&h=%d", width, height);
            url += suffix;
        }
        return url;
    }

    /**
     * Uses touch so that a hit moves the entry to the most recently used end.
     */
    private Drawable getCachedDrawable(String url, int width, int height) {
        return memoryCache.touch(appendSizeToUrl(url, width, height));
    }

    public Drawable createLazyDrawable(String url) {
        return new UrlDrawable(this, url, -1, -1);
    }

    /**
     * Returns true only when the memory cache already holds the image, in which case the callback
     * has been called synchronously; otherwise the callback is attached to a request and false is
     * returned. Callbacks are stored as weak references, so a caller must keep its listener
     * reachable until the result arrives.
     */
    private boolean enqueueRequest(String url, final int width, final int height, ImageLoadListener callback) {
        Drawable drawable = getCachedDrawable(url, width, height);
        boolean spawnNewThread = false;
        if (drawable != null) {
            callback.onImageLoaded(url, drawable);
            return true;
        } else {
            synchronized (pendingRequests) {
                for (ImageRequest req : pendingRequests) {
                    // Only requests still waiting are shared this way, matched on url and exact
                    // size; one already taken by a worker is not, so the same image can be loaded
                    // a second time.
                    if (!req.cancelled && url.equals(req.url) && req.matches(width, height)) {
                        req.callbacks.add(new WeakReference<ImageLoadListener>(callback));
                        if (callback instanceof ImageViewCallback) {
                            // there shouldn't be mulitple image views with the same callback
                            ((ImageViewCallback) callback).setRequest(req);
                        }
                        return false;
                    }
                }

                ImageRequest req = null;
                req = new ImageRequest(url, width, height, memoryCache);

                req.callbacks.add(new WeakReference<ImageLoadListener>(callback));
                if (callback instanceof ImageViewCallback) {
                    // there shouldn't be mulitple image views with the same callback
                    ((ImageViewCallback) callback).setRequest(req);
                }
                pendingRequests.add(req);
                // E.g. with 2 workers and 3 pending requests a third worker is started; with 4
                // workers none is, and the request waits for a free one. The counter is raised
                // here under the lock, before the thread starts, so the next caller's check
                // already counts it.
                spawnNewThread = pendingRequests.size() > activeDownloads && activeDownloads < MAX_DOWNLOAD_THREADS;
                // we could end up with a few more threads than we need but that is ok
                if (spawnNewThread) {
                    activeDownloads++;
                }
                // Wakes one worker idling in wait(500) so it can pick up the request without a new
                // thread.
                pendingRequests.notify();
            }

            if (spawnNewThread) {
                // Thread creation happens after the lock is released.
                startDownloadThread(new DownloadWorker());
            }
        }

        return false;
    }

    public void clearCache() {
        memoryCache.clear();
    }

    /**
     * Removes only the entry keyed by the bare url, which is the key for images loaded without a
     * size.
     */
    public void removeFromCache(final String url) {
        memoryCache.remove(url);
    }

    /**
     * Installs a scroll listener that pauses workers while the list moves and resumes them when it
     * is idle; it replaces any scroll listener already set on the list.
     */
    public void attachToListView(final AbsListView listView) {
        resume();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    pause();
                } else {
                    resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // ignored
            }
        });
    }

    /**
     * Same pause-on-scroll behaviour; addOnScrollListener keeps the view's other listeners.
     */
    public void attachToRecyclerView(final RecyclerView listView) {
        resume();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    pause();
                } else {
                    resume();
                }
            }
        });
    }

    public Drawable createSizedLazyDrawable(String url, int width, int height) {
        return new UrlDrawable(this, url, width, height);
    }

    public void loadSizedImage(String url, int width, int height, ImageLoadListener callback) {
        enqueueRequest(url, width, height, callback);
    }


    /**
     * Width and height of -1 request the unsized image.
     */
    public void loadImage(String url, ImageLoadListener callback) {
        enqueueRequest(url, -1, -1, callback);
    }

    public void displayImage(ImageView imageView, String imageUrl) {
        displayImageWithPlaceholder(imageView, imageUrl, 0);
    }

    public void displayImageWithPlaceholder(ImageView imageView, String imageUrl, int defaultResource) {
        displayImageSized(imageView, imageUrl, -1, -1, defaultResource);
    }

    /**
     * Detaches the view's callback and drops its request from the queue when no listener remains;
     * a request already running is instead interrupted through cancel.
     */
    public void cancelImage(ImageView view) {
        synchronized (pendingRequests) {
            ImageViewCallback c = requestsByView.get(view);
            if (c != null) {
                requestsByView.remove(view);
                c.cancel();
                if (!c.request.hasListeners()) {
                    pendingRequests.remove(c.request);
                }
            }
        }
    }

    protected void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Fetches the image over HTTP and hands the stream to the file cache, which stores it and
     * decodes it at the requested size. A status outside 200 to 299 returns null without throwing,
     * which the request then reports as a failure with a null error.
     */
    private Drawable downloadImage(String imageUrl, final int width, final int height) throws Exception {
        URL url = new URL(imageUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Accept", "image/*");
        // Both timeouts are given in milliseconds.
        urlConnection.setConnectTimeout(300000);
        urlConnection.setReadTimeout(300000);

        InputStream is = null;

        try {
            int status = urlConnection.getResponseCode();

            if (status < 200 || status >= 300) {
                InuitLog.info("ImageLoader - Image not loaded because the server returned status code:" + status + ", url: " + imageUrl);
                return null;
            }

            InuitLog.info("ImageLoader - Successfully dowloaded image from " + imageUrl);
            is = urlConnection.getInputStream();
            return fileCache.storeAndDecode(imageUrl, width, height, is);
        } finally {
            // Closing the stream and disconnecting happen on every path, including the early
            // return and decode errors.
            if (null != is) {
                is.close();
            }
            urlConnection.disconnect();
        }
    }

    /**
     * Binds a view to one url and size: an identical binding returns at once, a different one
     * cancels the old callback first. Unless the image is served from memory, the placeholder, if
     * one is given, is shown until the load finishes.
     */
    public void displayImageSized(ImageView imageView, String imageUrl, final int width, final int height, int defaultResource) {
        synchronized (pendingRequests) {
            ImageViewCallback c = requestsByView.get(imageView);
            if (c != null) {
                // A matching binding means the image is shown or still loading for this view, so
                // nothing is requested again.
                if (c.request.url.equals(imageUrl) && c.request.matches(width, height)) {
                    // the image is already loaded or is loading
                    return; // already processed
                } else {
                    // different name, remove the original
                    requestsByView.remove(imageView);
                    c.cancel();
                }
            }
            // An empty url only cancels the previous binding and falls through to the placeholder.
            if (!TextUtils.isEmpty(imageUrl)) {
                c = new ImageViewCallback(imageView, imageUrl);
                requestsByView.put(imageView, c);

                if (enqueueRequest(imageUrl, width, height, c)) {
                    return; // already got it.
                }
            }

            if (defaultResource != 0) {
                imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), defaultResource));
            }
        }
    }

    /**
     * Runs the worker one priority step below the caller so downloads yield to the calling thread.
     */
    protected void startDownloadThread(Runnable runnable) {
        Thread currentThread = Thread.currentThread();
        InuitLog.info("ImageLoader - Starting new thread for image download, current count:" + activeDownloads);
        Thread toStart = new Thread(runnable);
        toStart.setPriority(currentThread.getPriority() - 1);
        toStart.start();
    }


    /**
     * Download thread body: loops taking requests until interrupted or idle, and keeps
     * activeDownloads in step when it ends.
     */
    private class DownloadWorker implements Runnable {

        /**
         * Takes the oldest pending request, discarding any that is cancelled or whose listeners
         * are all gone, and marks the chosen one as running; returns null once the queue is empty.
         */
        private ImageRequest takeNextRequest() {
            synchronized (pendingRequests) {
                ImageRequest job = null;
                do {
                    ImageRequest tmp = pendingRequests.isEmpty() ? null : pendingRequests.get(0);
                    if (tmp == null) {
                        // jobs are processed, we are gtg
                        return job;
                    }

                    pendingRequests.remove(tmp);

                    if (tmp.hasListeners()) {
                        job = tmp;
                        // sadly we cannot be sure that our request was actually being watched, other threads could
                        // be processing him.
                        runningRequests.add(job);
                    } else {
                        // who knows, maybe there is more important requests waiting behind.
                        InuitLog.info("ImageLoader - Image request expired, we saved some bytes :) " + tmp.url);
                    }
                } while (job == null);
                return job;
            }
        }

        public void processQueue() {
            // run until it's time to die
            while (true) {
                // wait here while the loader is paused
                try {
                    // Blocks while paused; an interrupt here ends the worker.
                    pauseController.await();
                } catch (InterruptedException e) {
                    Thread.interrupted();
                    break;
                }

                ImageRequest job = takeNextRequest();

                if (job != null) {
                    try {

                        // Any throwable, including one from decoding, becomes the request's error
                        // so its listeners still hear of the failure.
                        job.setDrawable(loadRequest(job));
                    } catch (Throwable e) {

                        job.setError(e);
                    }

                    int remainingRequestCount = 0;

                    synchronized (pendingRequests) {
                        runningRequests.remove(job);
                        remainingRequestCount = runningRequests.size();
                    }
                    synchronized (completedRequests) {
                        completedRequests.add(job);
                        // While other requests are still running, delivery waits 50 ms so several
                        // results can go out in one notifier pass; when none remain it is posted
                        // at once.
                        if (remainingRequestCount > 0) {
                            mainHandler.postDelayed(notifier, 50);
                        } else {
                            mainHandler.post(notifier);
                        }
                    }

                } else {
                    // No more jobs, but we should give the
                    // main loop a little more time, maybe
                    // there are more jobs coming.
                    try {
                        // Idle wait, ended early by the notify in enqueueRequest; the lock must be
                        // held to call wait.
                        synchronized (pendingRequests) {
                            pendingRequests.wait(500);
                        }
                    } catch (InterruptedException e) {
                        InuitLog.warn("ImageFileCache - interuptted while waiting for next job");
                        Thread.interrupted();
                        break;
                    }
                    // didn't explicitly die
                    synchronized (pendingRequests) {
                        // The worker exits only if the queue is still empty after the wait.
                        if (pendingRequests.isEmpty()) {
                            // we got nothin to do, kill this think
                            break;
                        }
                    }
                }
            }
        }

        /**
         * The finally block runs on every exit, including an unexpected throw, so the count stays
         * correct; it also starts a replacement when work arrived after processQueue decided to
         * stop.
         */
        @Override
        public void run() {
            // run until it's time to die
            boolean spawnNewThread = false;
            try {
                processQueue();
            } finally {
                synchronized (pendingRequests) {
                    activeDownloads--;
                    // A request queued while this worker was exiting gets a worker of its own.
                    spawnNewThread = pendingRequests.size() > activeDownloads && activeDownloads < MAX_DOWNLOAD_THREADS;
                    if (spawnNewThread) {
                        activeDownloads++;
                    }
                }
                if (spawnNewThread) {
                    startDownloadThread(new DownloadWorker());
                }
            }
        }

        /**
         * Tries the file cache at the request's size first, then downloads only if the request
         * still has listeners. Returns null on any failure it catches.
         */
        public Drawable loadRequest(ImageRequest job) throws IOException {
            Drawable drawable = null;
            synchronized (job) {
                // Publishing the thread under the job's lock lets removeCallback interrupt this
                // download when the last listener leaves.
                job.thread = Thread.currentThread();
            }

            try {
                try {
                    drawable = fileCache.getScaledDrawable(job.url, job.getWidth(), job.getHeight());
                } catch (IOException e) {
                    InuitLog.warn("ImageLoader - Failed to open image from file cache", e);
                }

                if (drawable == null && job.hasListeners()) {
                    // download!
                    try {
                        InuitLog.info("ImageLoader - download image: " + job.url);
                        drawable = downloadImage(job.url, job.getWidth(), job.getHeight());
                    } catch (IOException e) {
                        InuitLog.warn("ImageLoader - Failed to download image from file cache", e);
                    } catch (URISyntaxException e) {
                        InuitLog.warn("ImageLoader - Invalid image url: " + job.url, e);
                    } catch (Exception e) {
                        InuitLog.warn("ImageLoader - Could not download image: " + job.url, e);
                    }
                }
            } catch (OutOfMemoryError ome) {
                // On running out of memory, the cache is cleared on the main thread, the same
                // thread that fills it in ImageRequest.run, and null is returned so listeners get
                // a failure.
                InuitLog.warn("ImageLoader - Could not load image into memory: " + job.url + ", current count:" + memoryCache.count(), ome);

                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        InuitLog.warn("ImageLoader - Cleared image cache");
                        // clear the cache to give some space to breathe
                        memoryCache.clear();
                        System.gc();
                        System.gc();
                    }
                });
            } finally {
                synchronized (job) {
                    // Clears any cancel interrupt before the worker moves on, otherwise its next
                    // await or wait would throw and end the thread. Doing it under the job's lock
                    // stops a late interrupt from landing after the flag is cleared, since
                    // removeCallback interrupts under the same lock and only while thread is set.
                    Thread.interrupted(); // clear interrupted state
                    job.thread = null;
                }
            }

            return drawable;
        }


    }

    /**
     * One load of one url at one size, shared by every listener that asked for it. A worker fills
     * in drawable or error, then run on the main thread caches and delivers the result.
     */
    private static class ImageRequest implements Runnable {

        public String url;

        private int width;
        private int height;

        private Drawable drawable;
        private Throwable error;
        /**
         * Weak references, so a forgotten listener does not keep its view or drawable alive; each
         * method here iterates the list under its lock.
         */
        private final List<WeakReference<ImageLoadListener>> callbacks =
                Collections.synchronizedList(new ArrayList<WeakReference<ImageLoadListener>>());
        private LruCache<String, Drawable> cache;
        /**
         * Set once no listener remains and never cleared; enqueueRequest will not attach new
         * listeners to a cancelled request.
         */
        private volatile boolean cancelled = false;

        // ugly code to allow us to interrupt the current thread if someone is
        // no longer interested anywhere in the results of this download thread
        public volatile Thread thread;

        public ImageRequest(String url, int width, int height, LruCache<String, Drawable> cache) {
            this.url = url;
            this.width = width;
            this.height = height;
            this.cache = cache;
        }

        public int getWidth() {
            return width;
        }

        /**
         * False once cancelled; otherwise true if any listener is still reachable.
         */
        public boolean hasListeners() {
            // don't really need to sync this here, we could interrupt a thread accidentally, but that ok.
            if (cancelled) {
                return false;
            }

            synchronized (callbacks) {
                boolean hasListeners = false;
                for (WeakReference<ImageLoadListener> listenerRef : callbacks) {
                    if (listenerRef.get() != null) {
                        hasListeners = true;
                        break;
                    }
                }
                return hasListeners;
            }
        }

        public void notifyFailure() {
            synchronized (callbacks) {
                for (WeakReference<ImageLoadListener> listenerRef : callbacks) {
                    ImageLoadListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onImageFailed(url, error);
                    }
                }
            }
        }

        /**
         * notifies each listeners registered for this request.
         */
        public void notifySuccess() {
            synchronized (callbacks) {
                for (WeakReference<ImageLoadListener> listenerRef : callbacks) {
                    ImageLoadListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onImageLoaded(url, drawable);
                    }
                }
            }
        }

        /**
         * Runs on the main thread through RequestNotifier. A drawable under maxImageSize is stored
         * under the same size-suffixed key that getCachedDrawable reads, e.g. a 300 by 200 bitmap
         * measures 240000 bytes and is cached under either limit.
         */
        @Override
        public void run() {
            if (drawable != null) {
                InuitLog.info("ImageLoader - [" + hashCode() + "] ImageView success for:" + url);
                long size = drawableSizer.sizeOf(drawable);
                if (size < maxImageSize) {
                    // put it in a cache
                    cache.put(appendSizeToUrl(url, width, height), drawable);
                } else {
                    InuitLog.warn("ImageLoader - [" + hashCode() + "] Image too big (" + size + ") for cache. Url:" + url);
                }
                notifySuccess();
            } else {
                InuitLog.warn("ImageLoader - [" + hashCode() + "] loading failed", error);
                notifyFailure();
            }
            // allow gc to do it's thing.
            cache = null;
        }

        /**
         * Removes the given listener along with any cleared references; if none remain, the
         * request is cancelled and a worker running it is interrupted.
         */
        public void removeCallback(ImageLoadListener callback) {
            synchronized (callbacks) {
                for (Iterator<WeakReference<ImageLoadListener>> i = callbacks.iterator(); i.hasNext(); ) {
                    WeakReference<ImageLoadListener> r = i.next();
                    if (r.get() == callback || r.get() == null) {
                        // clean up while we are at it
                        i.remove();
                    }
                }
                // Locks are taken in the order callbacks, then the request itself.
                cancelled |= callbacks.isEmpty();

                synchronized (this) {
                    if (cancelled && thread != null) {
                        Log.w("ImageLoader", "Download canceled: " + url);
                        thread.interrupt();
                    }
                }
            }
        }

        public int getHeight() {
            return height;
        }

        /**
         * Exact match, so -1 and 0 count as different sizes even though both give the bare cache
         * key.
         */
        public boolean matches(int width, int height) {
            return (this.width == width && this.height == height);
        }

        public void setError(Throwable e) {
            this.error = e;
        }

        public void setDrawable(Drawable d) {
            this.drawable = d;
        }

    }

}
