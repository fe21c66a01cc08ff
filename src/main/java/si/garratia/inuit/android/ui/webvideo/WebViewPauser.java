/*
 * Pauses a VideoWebView through pauseWebView even in fullscreen, and swallows any exception thrown
 * there.
 */
package si.garratia.inuit.android.ui.webvideo;

import si.garratia.inuit.android.log.InuitLog;

/**
 * Completely pauses web view
 */
public class WebViewPauser implements SessionAction {

	@Override
	public void execute(VideoWebView webView) {
		InuitLog.discard("Pausing video web view " + webView.hashCode());
		try {
			webView.pauseWebView();
		} catch (Exception x) {
		}
	}
}
