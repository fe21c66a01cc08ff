/*
 * An activity delegate that shows an HTML5 video's fullscreen custom view. The view comes from a
 * VideoWebChromeClient passed in the intent as a SessionHolder. onCreate attaches to that session,
 * or finishes at once, then builds a VideoController for it; onShow and onHide drive resume and
 * pause. Resources are released on a finishing hide, or when the content layout loses visibility
 * after a pause. The activity also finishes when playback completes or the custom view is hidden.
 */
package com.garrotor.advert.internal.webview;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.garrotor.advert.internal.ActivityDelegate;

public class VideoActivity extends ActivityDelegate implements MediaPlayer.OnCompletionListener, VideoCallback {
	private VideoWebChromeClient session;
	private VideoController controller;
	/**
	 * Set in onHide and cleared in onShow. ContentLayout only reacts to lost visibility while this
	 * is true.
	 */
	private boolean paused = false;

	private class ContentLayout extends FrameLayout {
		public ContentLayout(Context context) {
			super(context);
		}

		@Override
		protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
			super.onVisibilityChanged(changedView, visibility);
			// Losing visibility after onHide releases the session and finishes the activity;
			// visibility changes while shown are ignored.
			if(visibility != VISIBLE && paused) {
				releaseResources();
				Activity activity = getActivity();
				if(!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}

	private void releaseResources() {
		// Each field is nulled after use, so a repeated call, from onHide and then from the
		// layout, releases nothing twice.
		if(controller != null) {
			controller.release();
			controller = null;
		}
		if(session != null) {
			if(session.isCustomViewShown()) {
				session.onHideCustomView();
			}
			session.removeListener(this);
			session = null;
		}
	}

	@Override
	protected void onShow() {
		// Cleared first, so the layout no longer treats invisibility as a reason to finish.
		paused = false;
		super.onShow();
		if (controller != null) {
			controller.resume();
		}
	}

	@Override
	protected void onHide() {
		paused = true;
		super.onHide();
		Activity activity = getActivity();
		// Read once, so the controller and the release step below both see the same finishing
		// state.
		boolean finishing = activity.isFinishing();
		if (controller != null) {
			controller.pause(false, finishing, activity.getChangingConfigurations());
		}
		// A hide that is not finishing keeps the session; ContentLayout may still release it
		// later.
		if (finishing) {
			releaseResources();
		}
	}
	
	@Override
	public Object getSystemService(String name) {
		// The window manager always comes from this activity. Other services come from the ad
		// view's original context when a session and ad view exist.
		if(name.equals(Context.WINDOW_SERVICE)) {
			return super.getSystemService(name);
		} else if(session != null) {
			// Other services come from the web view's original context
			AdWebView adView = session.getAdView();
			if(adView != null) {
				return adView.getOriginalContext().getSystemService(name);
			}
		}
		return super.getSystemService(name);
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		Activity activity = getActivity();
		// Playback end closes the activity; this object was registered as the session's completion
		// listener in onCreate.
		activity.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		// Hardware acceleration is forced on only for API 21 and above.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// requestWindowFeature must come before any content view is set, which happens later in
		// showInFullscreenLayout.
		activity.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Precondition: the intent data is a non-null SessionHolder.
		VideoActivity.SessionHolder sessionHolder = (VideoActivity.SessionHolder) getIntentData();
		session = sessionHolder.getSession();
		if(session == null) {
			activity.finish();
		} else {
			// attachToActivity can refuse. The session is then dropped, so releaseResources never
			// touches it.
			if(!session.attachToActivity(this)) {
				session = null;
				activity.finish();
			} else {
				// The controller and both listeners are set up only after a successful attach.
				controller = PlayerFactory.createVideoController(activity, session);
				session.setCompletionListener(this);
				session.addListener(this);
			}
		}
		
		// These window flags are applied even when the activity is already finishing.
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Wraps the view in a black ContentLayout that fills the screen, so that layout's visibility
	 * check decides when a paused activity finishes.
	 */
	public void showInFullscreenLayout(View v) {
		Activity activity = getActivity();
		FrameLayout contentLayout = new ContentLayout(activity);
		contentLayout.setBackgroundResource(android.R.color.black);
		contentLayout.addView(v, ContentLayout.LayoutParams.MATCH_PARENT, ContentLayout.LayoutParams.MATCH_PARENT);
		activity.setContentView(contentLayout);
	}

	@Override
	public void onCustomViewShown() {
	}

	@Override
	public void onCustomViewHidden() {
		Activity activity = getActivity();
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * Passes the video session to the video activity as intent data
	 */
	public static class SessionHolder {
		private final VideoWebChromeClient session;

		public SessionHolder(VideoWebChromeClient session) {
			this.session = session;
		}

		public VideoWebChromeClient getSession() {
			return session;
		}
	}
}
