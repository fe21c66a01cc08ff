/*
 * Pauses a VideoWebView through pauseVideo, which leaves it running while in fullscreen, and
 * swallows any exception.
 */
package si.garratia.inuit.android.ui.webvideo;

import si.garratia.inuit.android.log.InuitLog;

/**
 * Pauses web view except if in fullscreen.
 */
public class WebViewSafePauser implements SessionAction {

	@Override
	public void execute(VideoWebView webView) {
		InuitLog.discard("Pausing video web view " + webView.hashCode());
		try {
			webView.pauseVideo();
		} catch (Exception x) {
		}
	}
}
