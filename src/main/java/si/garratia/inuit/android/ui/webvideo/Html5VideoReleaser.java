/*
 * Stops and frees the platform's current HTML5 video player, but only when that player's proxy
 * belongs to the given web view. The constructor looks up the proxy class, its web view field and
 * a getter once by reflection. Then execute reads the player's static proxy and view, pauses,
 * resets and releases the view, and clears the proxy. Any reflection failure ends the step
 * quietly.
 */
package si.garratia.inuit.android.ui.webvideo;

import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Html5VideoReleaser implements SessionAction {

	private Class<?> proxyClass;
	private Field webViewField;
	private Method getWebViewMethod;

	public Html5VideoReleaser() {
		try {
			proxyClass = Class.forName("android.webkit.HTML5VideoViewProxy");

			webViewField = proxyClass.getDeclaredField("mWebView");
			webViewField.setAccessible(true);

			getWebViewMethod = Class.forName("android.webkit.WebViewClassic").getDeclaredMethod("getWebView");

		} catch (Exception x) {
		}
	}

	@Override
	public void execute(VideoWebView target) {
		try {
			Class<?> viewClass = Class.forName("android.webkit.HTML5VideoView");
			Class<?> playerClass = Class.forName("android.webkit.HTML5VideoViewProxy$VideoPlayer");
			Field mCurrentProxy = playerClass.getDeclaredField("mCurrentProxy");
			mCurrentProxy.setAccessible(true);
			// Both player fields are static, so they are read and written with a null receiver.
			Object currentProxy = mCurrentProxy.get(null);
			if (currentProxy != null && isOwnedBy(currentProxy, target)) {
				Field mCurrentVideoView = playerClass.getDeclaredField("mHTML5VideoView");
				mCurrentVideoView.setAccessible(true);
				Object currentView = mCurrentVideoView.get(null);
				if (currentView != null) {
					try {
						// Pause, reset and release are each looked up on their own, so a method
						// missing on this platform skips only that step.
						Method pause = viewClass.getDeclaredMethod("pauseAndDispatch", proxyClass);
						pause.invoke(currentView, currentProxy);
					} catch (NoSuchMethodException ige) {
					}
					try {
						Method reset = viewClass.getDeclaredMethod("reset");
						reset.invoke(currentView);
					} catch (NoSuchMethodException ige) {
					}
					try {
						Method release = viewClass.getDeclaredMethod("release");
						release.invoke(currentView);
					} catch (NoSuchMethodException ige) {
					}
				}
				// The static proxy is cleared whenever the owner matched, even when no player view
				// was found.
				mCurrentProxy.set(null, null);
			}
		} catch (Exception x) {
		}
	}

	private boolean isOwnedBy(Object proxy, final WebView target) {
		Object webView = null;
		try {
			webView = webViewField.get(proxy);
			if (webView == null) {
				return false;
			}
			// A classic-engine wrapper is unwrapped through getWebView, so the hash comparison
			// runs against the public WebView.
			if (webView.getClass().getName().equals("android.webkit.WebViewClassic")) {
				webView = getWebViewMethod.invoke(webView);
			}
			if (webView.hashCode() == target.hashCode()) {
				return true;
			}
		} catch (Exception x) {
			return false;
		}
		return false;
	}
}
