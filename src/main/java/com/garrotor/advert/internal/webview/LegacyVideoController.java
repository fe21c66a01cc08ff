/*
 * Adds a step to ModernVideoController's release: fullscreen HTML5 video audio-focus listeners are
 * removed through several contexts in turn.
 */
package com.garrotor.advert.internal.webview;

import android.content.Context;
import android.webkit.WebView;

public class LegacyVideoController extends ModernVideoController {
    private final Context context;
    private final VideoWebChromeClient session;

    public LegacyVideoController(Context context, VideoWebChromeClient session) {
        super(session);
        this.context = context;
        this.session = session;
    }

    @Override
    public void release() {
        super.release();
        // Each context is asked for its own AudioManager, so the given context, the web view's
        // context when present, and the application context are each cleared.
        ReflectionHelper.clearFullscreenVideoFocus(context);
        WebView webView = session.getAdView();
        if(webView != null) {
            ReflectionHelper.clearFullscreenVideoFocus(webView.getContext());
        }
        ReflectionHelper.clearFullscreenVideoFocus(context.getApplicationContext());
    }
}
