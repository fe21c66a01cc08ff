/*
 * Holds the state of one request, shared between the thread that creates it and the worker threads
 * that process it. That state is the URL, a weakly held owner, headers, priority, the
 * interruptible flag and the cancelled/processing flags, each read and written under the request's
 * own monitor. cancel sets the cancelled flag once and runs onCancel outside the lock. complete
 * clears processing and sends the outcome to the listener as cancelled, result or error. isActive
 * combines cancellation with whether the owner is still reachable, so a request whose owner has
 * been garbage collected counts as inactive.
 */
package si.garratia.inuit.android.cache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import si.garratia.inuit.android.util.Response;

abstract class BaseRequest2<TService, TResult> {
    private final static String TAG = "BaseRequest";

    /**
     * Held weakly so a queued request does not keep its owner reachable; once the owner is
     * collected, getOwner returns null and isActive returns false.
     */
    protected final WeakReference<Object> owner;
    protected final String url;

    private RequestListener<TResult> listener;
    private boolean interruptible = true;

    protected Map<String, String> headers = new HashMap<String, String>();

    protected final TService service;

    protected int priority;

    // State flags
    protected boolean cancelled;
    protected boolean processing;

    public BaseRequest2(TService service, Object owner, String url) {
        this.url = url;
        this.owner = new WeakReference<Object>(owner);
        this.service = service;
    }
    
    protected synchronized void setListener(RequestListener<TResult> listener) {
        this.listener = listener;
    }

    protected abstract void onCancel();

    /**
     * The flag is tested and set in one synchronized block, so onCancel runs at most once even
     * when cancel is called from several threads at the same time; onCancel itself runs without
     * holding this monitor.
     */
    public void cancel() {
        boolean doCancel = false;
        synchronized (this) {
            if (!cancelled) {
                doCancel = true;
                cancelled = true;
            }
        }

        if (doCancel) {
            onCancel();
        }
    }

    /**
     * Only creates the connection object without connecting; a malformed url fails here with
     * MalformedURLException, which is an IOException.
     */
    public URLConnection openConnection() throws IOException {
        String urlToConnect;
        synchronized (this) {
            urlToConnect = this.url;
        }

        URL realUrl = new URL(urlToConnect);
        return realUrl.openConnection();
    }

    public int getPriority() {
        synchronized (this) {
            return priority;
        }
    }

    public synchronized Object getOwner() {
        return owner.get();
    }

    public synchronized String getUrl() {
        return url;
    }

    public synchronized boolean isInterruptible() {
        return interruptible;
    }

    public abstract boolean isCacheable();

    /**
     * False after cancel or once the owner is garbage collected; callers use this to drop work and
     * results nobody can receive.
     */
    public synchronized boolean isActive() {
        return !cancelled && owner.get() != null;
    }

    protected synchronized void notifyEnqueued() {
        if (listener != null) {
            listener.onEnqueued();
        }
    }

    public synchronized String getHeader(String key) {
        return headers.get(key);
    }

    public synchronized void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public synchronized void setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
    }

    /**
     * Returns this so the call can be chained after newRequest.
     */
    public BaseRequest2<TService, TResult> setPriority(int priority) {
        synchronized (this) {
            this.priority = priority;
        }
        return this;
    }

    /**
     * Cancellation takes precedence: a cancelled request only gets onCancelled, even if a result
     * or error arrived. Otherwise a null error means success and result is passed on as is. The
     * listener runs while this monitor is held.
     */
    protected synchronized void complete(Response<TResult> result, Throwable error) {
        processing = false;
        if (cancelled) {
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }

        if (listener != null) {
            if (error == null) {
                listener.onResult(result);
            } else {
                listener.onError(error);
            }
        }
    }

    /**
     * Callbacks a request reports through; all are invoked with the request's monitor held.
     */
    interface RequestListener<TResult> {
        void onError(Throwable throwable);

        void onResult(Response<TResult> result);

        void onEnqueued();

        void onCancelled();
    }

}
