package si.garratia.inuit.android.ui.webvideo;

import android.content.Context;
import android.webkit.WebView;

/**
 * Controller for pre-KK activities.
 */
public class PreKitKatVideoController extends KitKatVideoController {
    private Context context;
    private VideoWebChromeClient videoHost;

    /**
     * Creates controller for the video host.
     *
     * @param context   Context of the creating view.
     * @param videoHost Host that is hosting the video in fullscreen.
     */
    public PreKitKatVideoController(Context context, VideoWebChromeClient videoHost) {
        // A separate copy of the host is kept because the parent's field is private.
        super(videoHost);
        this.context = context;
        this.videoHost = videoHost;
    }

    @Override
    public void onDestroy() {
        // The view is removed first. Then the AudioManager of each context is cleared: the
        // activity, the web view's and the application's.
        super.onDestroy();

        // Clear lingering fullscreen audio focus listeners from every
        // related context.
        WebVideoCompat.clearFullscreenAudioFocus(context);
        WebView webView = videoHost.getWebView();
        if (webView != null) {
            WebVideoCompat.clearFullscreenAudioFocus(webView.getContext());
        }
        WebVideoCompat.clearFullscreenAudioFocus(context.getApplicationContext());
    }
}
