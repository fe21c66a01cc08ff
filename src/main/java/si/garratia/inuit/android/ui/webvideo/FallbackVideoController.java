package si.garratia.inuit.android.ui.webvideo;

/**
 * Pre-Honeycomb session level media element controller. Only acts on destroy.
 */
public class FallbackVideoController implements VideoController {
    private VideoWebView session;

    /**
     * Creates inline video controller for a session.
     *
     * @param session Session that created the video.
     */
    public FallbackVideoController(VideoWebView session) {
        this.session = session;
    }

    /**
     * Before Honeycomb, pause and resume do nothing, and all cleanup happens on destroy.
     */
    @Override
    public void onPause(boolean pause, boolean releaseRequest, int changingConfigurations) {
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed first, then its memory is cleaned.
        new WebViewDestroyer().execute(session);
        new MemoryCleaner().execute(session);
    }

    @Override
    public void onResume() {
    }
}
