package si.garratia.inuit.android.ui.webvideo;

/**
 * Session level media element controller that releases the video on
 * release requests and configuration changes.
 */
public class HoneycombVideoController extends SessionVideoController {
    /**
     * Keeps the video from being released twice, once on pause and again on destroy.
     */
    private boolean released = false;

    /**
     * Creates inline video controller for a session.
     *
     * @param session Session that created the video.
     */
    public HoneycombVideoController(VideoWebView session) {
        super(session);
    }

    @Override
    public void onPause(boolean pause, boolean releaseRequest, int changingConfigurations) {
        // Releases on a release request, or on a non-pause call while a configuration change is
        // under way. A nonzero mask such as an orientation change is positive. Otherwise this is a
        // normal pause.
        if (releaseRequest || (!pause && changingConfigurations > 0)) {
            releaseVideo();
            released = true;
        } else {
            super.onPause(pause, releaseRequest, changingConfigurations);
        }
    }

    @Override
    public void onDestroy() {
        // Destroy releases only if pause has not already done so.
        if (!released) {
            releaseVideo();
            released = true;
        }
    }

    /**
     * Clean up after the video.
     */
    private void releaseVideo() {
        // Destroys the web view first, then releases the HTML5 video and clears inline audio focus
        // on the application context.
        dispatch(new WebViewDestroyer());
        new Html5VideoReleaser().execute(session);
        WebVideoCompat.clearInlineAudioFocus(session.getContext().getApplicationContext());
    }
}
