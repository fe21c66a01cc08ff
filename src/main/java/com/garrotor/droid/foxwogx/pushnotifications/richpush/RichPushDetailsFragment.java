/*
 * Shows one rich push message, looked up by id, in a web view that stays hidden behind a progress
 * bar until its page has finished loading. newInstance stores the id in the arguments, and
 * onCreate reads it and fetches the message from the shared inbox. onCreateView builds the hidden
 * view and a client whose onPageFinished reveals it. onStart then starts the load, so the lookup
 * and the view both exist before loading begins. Pause and resume are passed on to the web view.
 */
package com.garrotor.droid.foxwogx.pushnotifications.richpush;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.widget.UAWebView;
import com.urbanairship.widget.UAWebViewClient;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.AppUtils;

public class RichPushDetailsFragment extends Fragment {

	private static final String MESSAGE_ID_ARG = "RichPushDetailsFragment.RichPushMessageId";

	private ProgressBar progressBar;
	private UAWebView messageView;
	private RichPushMessage message;

	@SuppressLint("NewApi")
	private void showMessage() {
		// Both animations run for 200 ms, so the message fades in while the spinner fades out.
		// setListener(null) clears any listener left on this view's animator from an earlier run.
		messageView.animate()
				.alpha(1.0F)
				.setDuration(200)
				.setListener(null);
		// The bar becomes GONE only when its fade has ended, so it keeps its space while it fades.
		progressBar.animate()
				.alpha(0.0F)
				.setDuration(200)
				.setListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * The id travels in the arguments under MESSAGE_ID_ARG and is read back in onCreate().
	 */
	public static RichPushDetailsFragment newInstance(String messageId) {
		RichPushDetailsFragment fragment = new RichPushDetailsFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE_ID_ARG, messageId);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();

		// WebView.onPause and onResume are public from API 11, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= 11)
			messageView.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT >= 11)
			messageView.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// message stays null when the lookup in onCreate() fails, and then nothing is loaded.
		if (message != null) {
			AppLogger.log("Loading message: " + message.getMessageId());
			messageView.loadRichPushMessage(message);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.rich_push_details_fragment, container, false);

		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		messageView = (UAWebView) root.findViewById(R.id.messageView);
		AppUtils.configureWebView(messageView);

		// The threshold of 12 matches showMessage, whose View.animate() needs API 12. Older
		// devices switch between INVISIBLE and VISIBLE instead of fading.
		if (Build.VERSION.SDK_INT >= 12)
			messageView.setAlpha(0F);
		else
			messageView.setVisibility(View.INVISIBLE);

		messageView.setWebViewClient(new UAWebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (Build.VERSION.SDK_INT >= 12)
					showMessage();
				else {
					messageView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps message across configuration changes, because onCreate does
		// not run again for it.
		setRetainInstance(true);

		// Expects the arguments set by newInstance; without them getArguments() returns null.
		String messageId = getArguments().getString(MESSAGE_ID_ARG);
		message = UAirship.shared().getInbox().getMessage(messageId);

		if (message == null)
			AppLogger.warnMessage("Couldn't retrieve message for ID: " + messageId);
	}
}
