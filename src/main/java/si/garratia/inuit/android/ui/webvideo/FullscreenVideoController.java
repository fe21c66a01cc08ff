package si.garratia.inuit.android.ui.webvideo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import si.garratia.inuit.android.log.InuitLog;

/**
 * Manages Android version dependent fullscreen video handling tasks.
 * Used as fullscreen video handler by {@link si.garratia.inuit.android.ui.webvideo.VideoWebChromeClient VideoWebChromeClient}.
 * Shows, pauses or hides fullscreen video
 * for  <b>API smaller than 11</b>.
 */
public class FullscreenVideoController implements FullscreenVideoHandler, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener {

	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private VideoView videoView;
	private MediaController mediaController;

	private VideoWebChromeClient chromeClient;

	/**
	 * Constructor.
	 *
	 * @param chromeClient reference to VideoWebChromeClient
	 */
	public FullscreenVideoController(VideoWebChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	/**
	 * Shows fullscreen video view.
	 *
	 * @param view     fullscreen view
	 * @param callback video callback
	 */
	@Override
	public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		InuitLog.discard("VideoWebChromeClient - API <11 - onShowCustomView");
		// Only FrameLayout views are handled; for any other view the callback is neither stored
		// nor invoked.
		if (view instanceof FrameLayout) {
			// A video wants to be shown
			if (customViewCallback != null) {
				// Already in fullscreen
				// We're already in fullscreen mode, so tell the chrome client to hide stuff right now
				chromeClient.onHideCustomView();
				if (callback != null && !callback.getClass()
					.getName()
					.contains(".chromium.")) {
					callback.onCustomViewHidden();
				}
				return;
			}
			// The view and callback are stored before the fullscreen activity starts, so
			// addFullscreenVideoView can find customView when that activity asks for it. A
			// non-null customViewCallback is what marks this controller as already in fullscreen.
			customView = view;
			customViewCallback = callback;

			// The video is expected to be the focused child of the frame; if it is not a
			// VideoView, hideCustomView clears the state that was just stored.
			View showingView = ((FrameLayout) view).getFocusedChild();
			if (showingView instanceof VideoView) {
				// A video wants to be shown

				// Saving video view object to later pause it
				videoView = (VideoView) showingView;
				// These listeners route player events here: prepare removes the loading view and
				// shows controls, and completion goes to the client's completion listener.
				videoView.setOnPreparedListener(this);
				videoView.setOnCompletionListener(this);
				videoView.setOnErrorListener(this);

				// Starting fullscreen video activity
				VideoWebView webView = chromeClient.getVideoWebView();
				Intent intent = FullscreenVideoActivity.newIntent(webView.getContext(), chromeClient);
				webView.getActivityContext()
					.startActivity(intent);
			} else {
				hideCustomView();
				InuitLog.warn("Failed to show fullscreen video. Not instance of VideoView!?");
			}
		}
	}

	/**
	 * Removes fullscreen video view.
	 */
	@Override
	public void removeFullscreenVideoView() {
		InuitLog.discard("VideoWebChromeClient - API <11 - removeFullscreenVideoView");
		// A custom view that is still attached is detached first; the client is always told to
		// hide, which also resets this controller's state.
		if (customView != null) {
			ViewParent parent = customView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(customView);
			}
		}
		chromeClient.onHideCustomView();
	}

	/**
	 * Hide a custom view.
	 * Video will be stopped.
	 */
	@Override
	public void hideCustomView() {
		InuitLog.discard("VideoWebChromeClient - API <11 - onHideCustomView");
		// Callbacks whose class name contains ".chromium." are never told the view was hidden;
		// only the local state below is reset for them.
		if (customViewCallback != null && !customViewCallback.getClass()
			.getName()
			.contains(".chromium.")) {
			// Chromium-based callbacks are not notified
			customViewCallback.onCustomViewHidden();
		}

		// All fields are cleared unconditionally, so the next showCustomView starts a new session.
		customView = null;
		customViewCallback = null;
		videoView = null;
		mediaController = null;
	}

	/**
	 * Shows fullscreen media controls.
	 */
	@Override
	public void showFullscreenMediaControls() {
		InuitLog.discard("VideoWebChromeClient - API <11 - showFullscreenMediaControls");
		if (mediaController != null) {
			mediaController.show();
		} else {
			InuitLog.warn("Failed to show fullscreen media controls.");
		}
	}

	/**
	 * Notify completion listener that video play was completed
	 *
	 * @param mediaPlayer MediaPlayer
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		MediaPlayer.OnCompletionListener completionListener = chromeClient.getCompletionListener();
		if (completionListener != null) {
			completionListener.onCompletion(mediaPlayer);
		}
	}

	/**
	 * Remove loading view and show fullscreen media controls.
	 *
	 * @param mediaPlayer MediaPlayer
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		chromeClient.removeLoadingView();
		showFullscreenMediaControls();
	}

	private void fixFullscreenMediaControls(FullscreenVideoActivity activity) {
		InuitLog.discard("VideoWebChromeClient - API <11 - fixFullscreenMediaControls");
		if (videoView != null) {
			// Attach a media controller created with the fullscreen activity as its context
			mediaController = new MediaController(activity);
			videoView.setMediaController(mediaController);
		} else {
			InuitLog.warn("Failed to fix fullscreen media controls. VideoView is null!?");
		}
	}

	/**
	 * Adds fullscreen video view to activity.
	 *
	 * @param activity FullscreenVideoActivity
	 * @return true on success, otherwise false
	 */
	@Override
	public boolean addFullscreenVideoView(FullscreenVideoActivity activity) {
		InuitLog.discard("VideoWebChromeClient - API <11 - addFullscreenVideoView");
		// The view can be added only while it has no parent. If it is still attached elsewhere, or
		// the session was already cleared, false is returned and nothing changes.
		if (customView != null && customView.getParent() == null) {
			activity.setVideoView(customView);
			fixFullscreenMediaControls(activity);
			return true;
		}
		return false;
	}

	/**
	 * Pauses fullscreen video view.
	 */
	@Override
	public void pauseFullscreenVideoView() {
		InuitLog.discard("VideoWebChromeClient - API <11 - pauseFullscreenVideoView");
		if (videoView != null) {
			videoView.pause();
		} else {
			InuitLog.warn("Failed to pause fullscreen video. VideoView is null!?");
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Returning false leaves the error to MediaPlayer's default handling, which then calls
		// onCompletion.
		return false;
	}
}
