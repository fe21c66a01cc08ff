package si.garratia.inuit.android.ui.webvideo;

/**
 * Controller for the fullscreen video host.
 */
public class KitKatVideoController implements VideoController {
    private VideoWebChromeClient host;

    /**
     * Creates controller for the video host.
     *
     * @param videoHost Host that is hosting the video in fullscreen.
     */
    public KitKatVideoController(VideoWebChromeClient videoHost) {
        this.host = videoHost;
    }

    @Override
    public void onPause(boolean pause, boolean releaseRequest, int changingConfigurations) {
        // The pause flags are ignored, and every pause pauses the fullscreen video.
        host.pauseFullscreenVideo();
    }

    @Override
    public void onDestroy() {
        // Remove the fullscreen view and stop listening for completion.
        host.removeFullscreenView();
        // After destroy, the host no longer calls the activity on completion.
        host.setCompletionListener(null);
    }

    @Override
    public void onResume() {
        VideoWebView session = host.getWebView();
        if (session == null) {
            return;
        }

        // Resumes the web view directly. If the host has no web view, nothing happens.
        new WebViewResumer().execute(session);
    }
}
