package si.garratia.inuit.android.ui.webvideo;

/**
 * Told by {@link VideoWebChromeClient} when its video enters or leaves fullscreen.
 */
public interface FullscreenListener {
    void onFullscreenEntered();

    void onFullscreenExited();
}
