/*
 * Drives a video session held by a VideoWebChromeClient. Resume refocuses the session's ad view,
 * pause pauses the custom view, and release dismisses the view and drops the completion listener.
 */
package com.garrotor.advert.internal.webview;

public class ModernVideoController implements VideoController {
    private final VideoWebChromeClient session;

    public ModernVideoController(VideoWebChromeClient session) {
        this.session = session;
    }

    @Override
    public void resume() {
        AdWebView host = session.getAdView();
        // With no ad view there is nothing to refocus.
        if(host == null) return;

        new FocusCleanup().clean(host);
    }

    @Override
    public void release() {
        session.dismissCustomView();
        // Cleared so that no completion callback reaches an owner that has been released.
        session.setCompletionListener(null);
    }

    @Override
    public void pause(boolean keepPlaying, boolean isFinishing, int configChanges) {
        session.pauseCustomView();
    }
}
