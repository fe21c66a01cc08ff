/*
 * Extends the activity controller's release with two extra steps: an Html5VideoPauser pass, and
 * removal of inline HTML5 video audio-focus listeners held by the application context's
 * AudioManager.
 */
package com.garrotor.advert.internal.webview;

public class LegacyActivityVideoController extends ActivityVideoController {

    public LegacyActivityVideoController(AdWebView host) {
        super(host);
    }

    @Override
    public void release() {
        super.release();
        new Html5VideoPauser().clean(host);
        ReflectionHelper.clearInlineVideoFocus(host.getContext().getApplicationContext());
    }
}
