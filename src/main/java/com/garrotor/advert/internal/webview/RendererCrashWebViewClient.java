/*
 * Reports a crashed WebView render process to a listener that is held only weakly, so this client
 * never keeps the listener alive.
 */
package com.garrotor.advert.internal.webview;

import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;

/**
 * {@link WebViewClient} that reports a crashed render process to a {@link RendererCrashListener}.
 */
public class RendererCrashWebViewClient extends WebViewClient {

    private WeakReference<RendererCrashListener> rendererRef;

    private RendererCrashWebViewClient() {}

    public RendererCrashWebViewClient(RendererCrashListener listener) {
        rendererRef = new WeakReference<>(listener);
    }

    @RequiresApi(api = 26)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (Build.VERSION.SDK_INT >= 26) {
            // If the listener has been garbage collected, nobody is told and false is returned.
            RendererCrashListener listener = rendererRef.get();
            if (listener != null) {
                listener.onRendererCrashed();
                // True tells WebView the crash was handled, so the app process survives; false
                // lets the system end the app.
                return true;
            }
        }
        return false;
    }
}
