/*
 * Adds one step to the parent's fullscreen handling: it cancels the inline refresh timer that
 * HtmlVideoPatcher last recorded.
 */
package si.garratia.inuit.android.ui.webvideo;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Media element handler for JellyBean devices.
 */
public class JellyBeanChromeClient extends HoneycombChromeClient {

    public JellyBeanChromeClient(VideoWebChromeClient host) {
        super(host);
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // This runs before the parent call, so the timer stops even when the show is rejected.
        HtmlVideoPatcher.getInstance().cancelTimer();
        super.showCustomView(view, callback);
    }
}
