package si.garratia.inuit.android.ui.webvideo;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * SDK-specific fullscreen video tasks that {@link VideoWebChromeClient} delegates to.
 */
public interface FullscreenVideoHandler {
    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void hideCustomView();

    void pauseFullscreenVideoView();

    void removeFullscreenVideoView();

    void showFullscreenMediaControls();

    /**
     * @return true when the fullscreen view was added to the activity
     */
    boolean addFullscreenVideoView(FullscreenVideoActivity activity);
}
