package si.garratia.inuit.android.ui.webvideo;

import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import si.garratia.inuit.android.log.InuitLog;

/**
 * Releases memory allocated by webview.
 *
 * <p>This performer clears the static config callback of WebView's browser frame, including its
 * handlers and window manager, which may contain references to a leaked activity context.
 * </p>
 */
public class MemoryCleaner implements SessionAction {

	@Override
	public void execute(VideoWebView webView) {
		InuitLog.discard("Cleaning memory");
		// The webView argument is unused; only static state is cleared.
		clearStaticReferences();
	}

	private void clearStaticReferences() {
		try {
			// The chain follows declared field types: WebView.mWebViewCore, then mBrowserFrame,
			// then the static sConfigCallback. Any missing field ends cleanup silently.
			Field mWebViewCore = WebView.class.getDeclaredField("mWebViewCore");
			Field mBrowserFrame = mWebViewCore.getType().getDeclaredField("mBrowserFrame");
			Field sConfigCallback = mBrowserFrame.getType().getDeclaredField("sConfigCallback");
			sConfigCallback.setAccessible(true);
			Object configCallback = sConfigCallback.get(null);
			if (configCallback == null) {
				return;
			}

			// The handlers and window manager are released before the static field is cleared, so
			// the callback object holds no references even if something else still keeps it.
			Field mHandlers = sConfigCallback.getType().getDeclaredField("mHandlers");
			mHandlers.setAccessible(true);
			Object handlers = mHandlers.get(configCallback);
			if (handlers != null) {
				((ArrayList) (handlers)).clear();
			}

			Field mWindowManager = sConfigCallback.getType().getDeclaredField("mWindowManager");
			mWindowManager.setAccessible(true);
			mWindowManager.set(configCallback, null);

			sConfigCallback.set(null, null);
		} catch (Exception x) {
		}
	}
}
