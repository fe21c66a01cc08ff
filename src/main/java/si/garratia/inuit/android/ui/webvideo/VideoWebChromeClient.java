package si.garratia.inuit.android.ui.webvideo;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import si.garratia.inuit.android.log.InuitLog;

/**
 * <p>Enables video play with Android WebChromeClient.</p>
 */
public class VideoWebChromeClient extends WebChromeClient {

	protected View loadingView;

	/**
	 * Completion listener that will be called when video playback is complete.
	 */
	protected MediaPlayer.OnCompletionListener completionListener;
	/**
	 * Reference to VideoWebView (container)
	 */
	private VideoWebView webView;
	/**
	 * Handles fullscreen video tasks.
	 */
	private FullscreenVideoHandler handler;
	/**
	 * Boolean specifying if video is currently presented on fullscreen.
	 */
	private boolean fullscreen = false;
	/**
	 * Fullscreen change listeners.
	 */
	private List<FullscreenListener> listeners = new ArrayList<>();

	public VideoWebChromeClient(VideoWebView videoWebView) {
		this.webView = videoWebView;
		// Every fullscreen operation in this class delegates to this handler.
		this.handler = VideoControllerFactory.createChromeHandler(this);
	}

	/**
	 * Hides JS dialog, if not in Activity (context of video).
	 *
	 * @param context    WebView context
	 * @param jsResult   JsResult
	 * @return true if dialog is hidden, otherwise false
	 */
	private boolean cancelDialogIfNotActivity(Context context, JsResult jsResult) {
		// With a non-Activity context the dialog is not shown. The result is cancelled, so the
		// page's dialog is answered as dismissed, and true tells WebView the call was handled.
		if (context instanceof Activity) {
			return false;
		} else {
			InuitLog.warn("Cannot create a dialog, the WebView context is not an Activity");
			jsResult.cancel();
			return true;
		}
	}

	/**
	 * Notifies all fullscreen listeners about status change.
	 */
	private void notifyListeners() {
		InuitLog.discard("Video fullscreen - notifying " + listeners.size() + " listeners.");
		if (listeners.size() == 0) {
			return;
		}
		// Every listener gets the same event, chosen by the current fullscreen flag, in
		// registration order.
		for (FullscreenListener listener : listeners) {
			if (fullscreen) {
				listener.onFullscreenEntered();
			} else {
				listener.onFullscreenExited();
			}
		}
	}

	/**
	 * Removes loading view.
	 */
	public void removeLoadingView() {
		// loadingView is set by getVideoLoadingProgressView and cleared here, so each progress
		// view is removed once.
		loadingView.setVisibility(View.GONE);
		ViewParent parent = loadingView.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(loadingView);
		}
		loadingView = null;
	}

	public MediaPlayer.OnCompletionListener getCompletionListener() {
		return completionListener;
	}

	/**
	 * @return VideoWebView (container)
	 */
	protected VideoWebView getVideoWebView() {
		return webView;
	}

	/**
	 * Returns this chrome client web view.
	 *
	 * @return VideoWebView
	 */
	public VideoWebView getWebView() {
		return webView;
	}

	/**
	 * @return true if fullscreen is active
	 */
	public boolean isFullscreen() {
		return fullscreen;
	}

	/**
	 * Notify fullscreen handler to pause fullscreen video.
	 */
	protected void pauseFullscreenVideo() {
		handler.pauseFullscreenVideoView();
	}

	@Override
	public View getVideoLoadingProgressView() {
		ProgressBar progressBar = new ProgressBar(webView.getContext());
		progressBar.setIndeterminate(true);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The view is kept so it can be detached once the video is prepared.
		loadingView = progressBar;
		return progressBar;
	}

	/**
	 * Notify fullscreen handler to remove fullscreen view.
	 */
	protected void removeFullscreenView() {
		handler.removeFullscreenVideoView();
	}

	/**
	 * Notify fullscreen handler to show fullscreen media controls.
	 */
	protected void showMediaControls() {
		handler.showFullscreenMediaControls();
	}

	/**
	 * Hide previously shown custom view.
	 * Defined by WebChromeClient API.
	 */
	@Override
	public void onHideCustomView() {
		// The handler clears its state before the flag changes, so listeners see fullscreen exited
		// only after that.
		super.onHideCustomView();

		// Notify fullscreen handler that video view will be hidden
		handler.hideCustomView();

		setFullscreen(false);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if (cancelDialogIfNotActivity(view.getContext(), result)) return true;
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		if (cancelDialogIfNotActivity(view.getContext(), result)) return true;
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (cancelDialogIfNotActivity(view.getContext(), result)) return true;
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	/**
	 * Show a custom view.
	 * Defined by WebChromeClient API.
	 *
	 * @param view     view to show
	 * @param orientation      screen orientation
	 * @param callback custom view callback
	 */
	@Override
	public void onShowCustomView(View view, int orientation, CustomViewCallback callback) {
		// The orientation is ignored; both overloads take the same path.
		onShowCustomView(view, callback);
	}

	/**
	 * Show a custom view.
	 * Defined by WebChromeClient API.
	 *
	 * @param view     view to show
	 * @param callback custom view callback
	 */
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {

		// The handler may start the fullscreen activity before listeners are told fullscreen
		// began.
		super.onShowCustomView(view, callback);

		// Notify fullscreen handler that video view will be shown
		handler.showCustomView(view, callback);

		setFullscreen(true);
	}

	public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	private void setFullscreen(boolean value) {
		fullscreen = value;
		notifyListeners();
	}

	/**
	 * Removes fullscreen listener.
	 *
	 * @param listener FullscreenListener
	 */
	public void removeListener(FullscreenListener listener) {
		// Removing a listener that was never added does nothing.
		if (listeners.remove(listener)) {
			InuitLog.discard("Video fullscreen listener unregistered");
		}
	}

	/**
	 * Call this when this chrome client is no longer in use.
	 */
	public void release() {
		// Only these references are dropped; listeners and the handler stay. VideoWebView.destroy
		// calls this.
		webView = null;
		completionListener = null;
	}

	/**
	 * Adds fullscreen listener.
	 *
	 * @param listener FullscreenListener
	 */
	public void addListener(FullscreenListener listener) {
		// Duplicates are ignored, so each listener gets one event per change.
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		InuitLog.discard("Video fullscreen listener registered");
	}

	/**
	 * Adds custom view back to fullscreen activity.
	 *
	 * @param activity FullscreenVideoActivity
	 * @return true on success
	 */
	protected boolean addFullscreenView(FullscreenVideoActivity activity) {
		// False when there is no detached custom view to add.
		return handler.addFullscreenVideoView(activity);
	}
}
