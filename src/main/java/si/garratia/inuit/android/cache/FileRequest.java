package si.garratia.inuit.android.cache;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import si.garratia.inuit.android.util.Response;

/**
 * This is the concrete implementation of the {@link BaseRequest2} for files.
 */
public class FileRequest extends
    BaseRequest2<FileService, File>
    implements
    ProgressListener,
    BaseRequest2.RequestListener<File> {

    /**
     * Constant for log statement
     */
    private static final String TAG = "FileRequest";

    /**
     * The Progress header
     */
    public static final String PROGRESS_KEY = "FileProgress";
    /**
     * UUID for this request
     */
    public static final String UUID_KEY = "UUID";

    /**
     * Set a flag on the request if the client wants to redownload the request
     */
    static final String REDOWNLOAD_KEY = "InuitFRequestRedownload";

    /**
     * Set a flag on the request when the redownload is in progress
     */
    static final String REDOWNLOAD_IN_PROGRESS_KEY = "InuitFRequestRedownloadInProgress";

    /**
     * List of listeners for this request
     */
    private List<FileRequestListener> listeners;

    /**
     * Create a new request
     *
     * @param service
     * @param owner
     * @param url
     */
    public FileRequest(FileService service, Object owner, String url) {
        super(service, owner, url);

        listeners = new ArrayList<>();

        // The request listens to itself so base-class events are fanned out to every
        // FileRequestListener. The list must exist before this call.
        setListener(this);
    }

    /**
     * Store our progress in the progress header
     *
     * @param progress
     *            (0f - 100f)
     */
    private synchronized void showProgress(float progress) {
        // Progress is stored as a string header, so it can be read with getHeader(PROGRESS_KEY).
        setHeader(PROGRESS_KEY, String.valueOf(progress));
    }

    @Override
    public void cancel() {
        // Progress drops to 0 before the base class cancels.
        showProgress(0f);
        super.cancel();
    }

    @Override
    protected void onCancel() {
        service.cancel(this);
    }

    @Override
    public synchronized boolean isActive() {
        // The request stays active only while owner.get() is not null.
        return owner.get() != null;
    }

    @Override
    public synchronized boolean isCacheable() {
        // An inactive or cancelled request enqueues nothing and returns false.
        if (!isActive() || isCancelled()) {
            Log.w(TAG, "Trying to load a file on a invalid or canceled request");

            return false;
        }

        // The processing flag makes sure the request is enqueued at most once until it completes,
        // however often this is called.
        if (!processing) {
            service.enqueue(this);
            processing = true;
        }

        return true;
    }

    /**
     * True when give {@link FileRequest} is already enqueued to {@link FileService}
     *
     * @return boolean
     */
    public synchronized boolean isLoadRequested() {
        return processing;
    }

    /**
     * Check if this request is canceled
     *
     * @return boolean
     */
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public String toString() {
        return "[url: " + url + ", id:" + System.identityHashCode(this) + "]";
    }

    @Override
    public synchronized void onCancelled() {
        for (FileRequestListener listener : listeners) {
            listener.onCancelled(this);
        }
    }

    /**
     * Add a {@link FileRequestListener} that will be notified on loading success, error or request canceled
     *
     * @param listener - callback listener.
     * @return {@link FileRequest} instance
     */
    public synchronized FileRequest addListener(FileRequestListener listener) {
        // Adding the same listener again is ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        return this;
    }

    @Override
    public FileRequest setPriority(int priority) {
        super.setPriority(priority);

        return this;
    }

    @Override
    public synchronized void onProgress(float progress) {
        showProgress(progress);
        for (FileRequestListener listener : listeners) {
            listener.onProgress(this);
        }
    }

    @Override
    protected synchronized void complete(Response<File> result, Throwable exception) {
        super.complete(result, exception);

        // Listeners are cleared only after super.complete, so they still receive the completion
        // callbacks. After that nothing is notified.
        listeners.clear();
    }

    @Override
    public synchronized void onResult(Response<File> result) {
        // Success sets progress to 100. Errors and enqueueing set it to 0.
        showProgress(100f);

        for (FileRequestListener listener : listeners) {
            listener.onSuccess(this, result);
        }
    }

    @Override
    public synchronized void onError(Throwable exception) {
        showProgress(0f);

        for (FileRequestListener listener : listeners) {
            listener.onError(this, exception);
        }
    }

    @Override
    public synchronized void onEnqueued() {
        showProgress(0f);

        for (FileRequestListener listener : listeners) {
            listener.onStarted(this);
        }
    }
}
