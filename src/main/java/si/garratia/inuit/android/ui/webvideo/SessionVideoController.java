package si.garratia.inuit.android.ui.webvideo;

/**
 * Session-specific video controller that dispatches lifecycle actions to
 * the session.
 */
public class SessionVideoController implements VideoController {
    protected VideoWebView session;

    /**
     * Creates inline video controller for a session.
     *
     * @param session Session that created the video.
     */
    public SessionVideoController(VideoWebView session) {
        this.session = session;
    }

    @Override
    public void onPause(boolean pause, boolean releaseRequest, int changingConfigurations) {
        // The arguments are ignored, and every pause uses the same action.
        dispatch(new WebViewSafePauser());
    }

    @Override
    public void onDestroy() {
        // Ensure the video has been paused before destroying.
        if (!session.isPaused()) {
            session.pauseVideo();
        }

        dispatch(new WebViewDestroyer());
    }

    @Override
    public void onResume() {
        dispatch(new WebViewResumer());
    }

    /**
     * Dispatch to the target action.
     *
     * @param action Action to dispatch to the session.
     */
    protected void dispatch(SessionAction action) {
        // Actions run at once on the caller's thread.
        action.execute(session);
    }
}
