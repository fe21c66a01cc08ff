/*
 * A VideoController that acts on an AdWebView directly. Resume, pause and release each map onto a
 * WebViewCleanup action, which applyAction runs against the host.
 */
package com.garrotor.advert.internal.webview;

public class ActivityVideoController implements VideoController {

    protected final AdWebView host;

    public ActivityVideoController(AdWebView host) {
        this.host = host;
    }

    @Override
    public void resume() {
        applyAction(new FocusCleanup());
    }

    @Override
    public void release() {
        // A host that is still running is paused first, unless it is fullscreen, and only then
        // does ViewRemovingCleanup run.
        if(!host.isPaused()) {
            host.pauseUnlessFullscreen();
        }
        applyAction(new ViewRemovingCleanup());
    }

    @Override
    public void pause(boolean keepPlaying, boolean isFinishing, int configChanges) {
        // All three arguments are ignored; every pause runs QuietCleanup.
        applyAction(new QuietCleanup());
    }

    protected void applyAction(WebViewCleanup cleanupAction) {
        cleanupAction.clean(host);
    }

}
