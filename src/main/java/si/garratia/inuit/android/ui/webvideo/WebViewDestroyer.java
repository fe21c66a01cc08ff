/*
 * Tears a VideoWebView down: it clears focus, stops loading, detaches the view from its parent and
 * destroys it. It returns early if the view is already destroyed.
 */
package si.garratia.inuit.android.ui.webvideo;

import android.view.ViewGroup;
import android.view.ViewParent;

import si.garratia.inuit.android.log.InuitLog;

/**
 * Deploys web view destruction.
 */
public class WebViewDestroyer implements SessionAction {

	@Override
	public void execute(VideoWebView webView) {
		InuitLog.discard("Destroying video web view " + webView.hashCode());

		if (webView.isDestroyed()) {
			InuitLog.discard("Video webView already destroyed");
			return;
		}
		webView.clearFocus();
		webView.stopLoading();
		ViewParent parent = webView.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(webView);
		}
		webView.destroy();
	}
}
