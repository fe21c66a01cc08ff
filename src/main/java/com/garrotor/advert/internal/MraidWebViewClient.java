package com.garrotor.advert.internal;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.garrotor.advert.internal.webview.RendererCrashListener;
import com.garrotor.advert.internal.webview.RendererCrashWebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Web view client that relays page events and MRAID script loads to a {@link MraidController}.
 *
 */

public abstract class MraidWebViewClient extends RendererCrashWebViewClient {

    protected final MraidController bridge;

    private boolean pageLoaded = false;

    private WeakReference<PageFinishedListener> pageListener = new WeakReference<PageFinishedListener>(null);

    /**
     * Constructs a web view client.
     *
     * @param bridge {@link MraidController} reference where client will relay the event
     */
    protected MraidWebViewClient(MraidController bridge, RendererCrashListener listener) {
        super(listener);
        this.bridge = bridge;
    }

    /**
     * Placement type 6 skips the state change and ready calls in handlePageReady.
     */
    public abstract int getPlacementType();

    public boolean shouldHandleUrl(WebView view, String url) {
        return false;
    }

    /**
     * Tries to notify the listener. The listener will not be called if {@link #setPageListener(WeakReference)} was already
     * called and the target parameter was set to a null pointer.
     *
     * @param view the view whose page has loaded
     * @param url the URL of the page
     */
    private void notifyListener(WebView view, String url) {
        PageFinishedListener listener = pageListener.get();
        if (listener != null) {
            listener.onPageLoaded(view, url);
        }
    }

    private void notifyMraidReady() {
        // Posted to the main thread because shouldInterceptRequest runs on a WebView background
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable onReadyRunnable = new Runnable() {
            @Override
            public void run() {
                bridge.fireReady();
            }
        };
        mainHandler.post(onReadyRunnable);
    }

    /**
     * Sets a listener to notify once a page has loaded.
     * @param listener the listener to call
     */
    public void setPageListener(WeakReference<PageFinishedListener> listener) {
        pageListener = listener;
    }

    @Override
    public void onLoadResource(WebView view, String url) {

        if (isMraidScript(url)) {
            notifyMraidReady();
        }

        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The ready handling runs before the page listener is notified.
        super.onPageFinished(view, url);
        handlePageReady();
        notifyListener(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Reset so the next finished page runs the ready handling again.
        pageLoaded = false;
    }

    /**
     * Intercept web resource requests for the mraid script. This way we can emulate the
     * resource load event.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (isMraidScript(url)) {
            notifyMraidReady();

            // An empty body: read() returns -1 at once. mraid.js is not fetched, and the ready
            // event stands in for its load.
            return new WebResourceResponse("text/html", "utf-8", new InputStream() {
                @Override
                public int read() throws IOException {
                    return -1;
                }
            });
        }

        return super.shouldInterceptRequest(view, url);
    }

    private boolean isMraidScript(String url) {
        // Suffix match, so a URL with a query or fragment after "mraid.js" does not match.
        return url.endsWith("mraid.js");
    }

    private void handlePageReady() {
        // onPageFinished can fire more than once per page; this guard runs the ready handling once
        // per onPageStarted.
        if (pageLoaded) {
            return;
        }
        if (getPlacementType() != 6) {
            bridge.changeState(getPlacementType());
            bridge.onReady();
        }
        pageLoaded = true;
    }

    @RequiresApi(api = 21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = null;
        // A null request or URL falls through to the default handling.
        if (request != null && request.getUrl() != null) {
            url = request.getUrl().toString();
        }

        if (!TextUtils.isEmpty(url)) {
            if (isMraidScript(url)) {
                notifyMraidReady();

                return new WebResourceResponse("text/html", "utf-8", new InputStream() {
                    @Override
                    public int read() throws IOException {
                        return -1;
                    }
                });
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Listener for page events.
     */
    public interface PageFinishedListener {

        /**
         * Called once a web page has been loaded.
         *
         * @param view the view whose page has loaded
         * @param url the URL of the page
         */
        public void onPageLoaded(WebView view, String url);

    }

}
