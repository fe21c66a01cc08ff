package si.garratia.inuit.android.ui.webvideo;

/**
 * Action to perform on a video session.
 */
public interface SessionAction {
    /**
     * Perform the action on the video session.
     * @param session Session that created the video.
     */
    void execute(VideoWebView session);
}
