/*
 * Tears down an ad web view: it stops loading, detaches the view from any parent ViewGroup, then
 * destroys it.
 */
package com.garrotor.advert.internal.webview;

import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewRemovingCleanup implements WebViewCleanup {

    @Override
    public void clean(AdWebView webView) {

        // Skipping views that are already destroyed makes repeated cleanups harmless.
        if (webView.isDestroyed()) {
            return;
        }
        webView.stopLoading();

        ViewParent parent = webView.getParent();

        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
    }
}
