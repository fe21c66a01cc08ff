package si.garratia.inuit.android.ui.webvideo;

import android.webkit.WebViewClient;

/**
 * The WebViewClient type that {@link VideoWebView#setWebViewClient} accepts; clients of video web
 * views extend it.
 */
public class VideoWebViewClient extends WebViewClient {
}
