/*
 * Moves a web video's fullscreen custom view into a separate activity and back. show stores the
 * view and its callback, then starts the video activity through AdActivity. attachToActivity later
 * puts the stored view into that activity's fullscreen layout and gives the web view the activity
 * as its fullscreen context. hide detaches the view and calls the chrome client's
 * onHideCustomView, which releases the client's handler. pause reaches the player by reflection
 * and ignores any failure.
 */
package com.garrotor.advert.internal.webview;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.garrotor.advert.AdActivity;
import com.garrotor.advert.internal.ClassNames;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Class handles fullscreen video view by wrapping the view into separate activity.
 */
public class ContentVideoFullscreenHandler implements CustomViewHandler {

	/**
	 * Chrome client that owns this handler; it supplies the web view and receives the hide call.
	 */
	private final VideoWebChromeClient host;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	public ContentVideoFullscreenHandler(VideoWebChromeClient parent) {
		host = parent;
	}

	@Override
	public boolean attachToActivity(VideoActivity videoActivity) {
		// Returns false when nothing was stored or the view already has a parent, so the view is
		// never added to a second layout; a repeat attach after a successful one finds a parent
		// and does nothing.
		if (customView == null || customView.getParent() != null) {
			return false;
		}
		
		// Set before the view is shown, so AdWebView.getSystemServiceOverride can return the
		// fullscreen activity's window service while the custom view is shown.
		host.getWebView().setFullscreenActivityContext(videoActivity.getActivity());
		videoActivity.showInFullscreenLayout(customView);
		return true;
	}

	@Override
	public void hide() {
		if (customView != null) {
			ViewParent parent = customView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(customView);
			}
		}
		
		host.onHideCustomView();
	}

	@Override
	public void show(View view, WebChromeClient.CustomViewCallback callback) {
		if (!(view instanceof FrameLayout)) {
			// -- only FrameLayout custom views are handled
			return;
		}
		
		if (customViewCallback != null) {
			// -- WebView may call this twice, only the first call is handled
			host.onHideCustomView();
			return;
		}

		// The stored callback marks the handler as busy until release clears it; only then does a
		// new show get handled.
		customView = view;
		customViewCallback = callback;

		// -- show the custom view in a separate fullscreen activity
		final AdWebView adView = host.getWebView();
		// The session holder carries the chrome client to the started activity, and the intent is
		// started from the web view's activity.
		Intent intent = AdActivity.createIntent(adView.getContext(), ClassNames.videoName, new VideoActivity.SessionHolder(host), false);
		adView.getActivityContext()
			.startActivity(intent);
	}

	@Override
	public void pause() {
		if (customView == null) {
			return;
		}

		// The focused child of the fullscreen frame is taken as the video surface view; any
		// failure below, including a null child, is swallowed.
		View current = ((FrameLayout) customView).getFocusedChild();
        try {
			// -- pause the player through the enclosing instance of the video surface view
			Class<?> videoViewClass = Class.forName("com.android.org.chromium.content.browser.ContentVideoView$VideoSurfaceView");
			Field field = videoViewClass.getDeclaredField("this$0");
			field.setAccessible(true);
			Class<?> contentVideoViewClass = field.getType();
			Method pauseMethod = contentVideoViewClass.getMethod("pause");
			pauseMethod.invoke(field.get(current));
        } catch (Exception ignored) {
		}
	}

	@Override
	public void release() {
		// The callback is only fired when its class name lacks ".chromium."; both fields are
		// cleared either way.
		if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
			customViewCallback.onCustomViewHidden();
		}
		
		customView = null;
		customViewCallback = null;
	}

}
