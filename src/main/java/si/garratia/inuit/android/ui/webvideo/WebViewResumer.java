/*
 * Gives the VideoWebView focus, then resumes it; resumeWebView does nothing unless the view was
 * paused.
 */
package si.garratia.inuit.android.ui.webvideo;

import si.garratia.inuit.android.log.InuitLog;

/**
 * Resumes web view.
 */
public class WebViewResumer implements SessionAction {

	@Override
	public void execute(VideoWebView webView) {
		InuitLog.discard("Resuming video web view " + webView.hashCode());
		webView.requestFocus();
		webView.resumeWebView();
	}
}
