/*
 * Hosts the video ad player inside a FrameLayout. Construction builds the player, controls and
 * progress views, and requestAd starts an asynchronous load through VideoAdLoader. The loaded
 * VideoAd comes back through RequestListenerAdapter to playAd, which replaces any previous
 * VideoAdPresenter and starts the new one. The loading flag blocks overlapping loads from the
 * request until playAd or a failure clears it. The presenter listens on the PlaybackSource,
 * onAdFinished and onVideoStartSuccess forward presenter events to the state listener, and destroy
 * releases the player and session and removes all child views.
 */
package com.garrotor.advert.vast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.CustomOptions;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.ServiceUtils;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.video.AspectRatioFrameLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class VideoAdView extends FrameLayout implements CustomOptions, VideoAdPresenter.VideoStartListener, ControlsListener {
	OnLeaveApplicationListener leaveAppListener;
	/**
	 * Static, so enabling reporting affects every instance; playAd checks it before each ad.
	 */
	private static boolean crashlyticsReporting = false;
	private AspectRatioFrameLayout videoContainer;
	private WeakReference<PlaybackSource> playerRef;
	private WeakReference<ControlsListener> keyEventListenerRef;
	private String customQuery;
	private Boolean allowAutoPlay;
	private Boolean allowAudioOnStart;
	private VideoAdPresenter session;
	private VideoAdPresenter.VideoStartListener stateListener;
	private boolean testMode;
	private String adKeyword;
	private String scheme;
	private VideoAdListener videoAdListener;
	private RequestListenerAdapter listenerAdapter;
	private boolean loading;
	private ProgressBar progressBar;
	/**
	 * When set, onAdFinished plays this URL in the same player instead of reporting the end.
	 * requestAd clears it.
	 */
	private String pendingUrl;

	public VideoAdView(final Context context) {
		super(context);
		setupPlayerViews(context, null, null);
	}

	private void resetLoading() {
		loading = false;
	}

	private void showTestKeywordView() {
		final View testKeywordView = findViewById(R.id.verve_test_keyword_view);
		if (testKeywordView == null) {
			View view = DeviceUtils.createTestKeywordWarningView(getContext());
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = android.view.Gravity.CENTER;
			addView(view, params);
		}

	}

	private void hideTestKeywordView() {
		final View view = findViewById(R.id.verve_test_keyword_view);
		if (view != null && view.getParent() != null) {
			removeView(view);
		}
	}

	private void releaseAdSession() {
		// Detaches the old presenter from the player before releasing it, so player callbacks
		// cannot reach a released session.
		if (session != null) {
			PlaybackSource player = getVideoPlayerController();
			if (player != null) {
				player.removeListener(session);
			}
			session.release();
			session = null;
		}
	}

	public static void enableCrashLyticsReporting(boolean enable) {
		crashlyticsReporting = enable;
	}

	public void destroy() {
		leaveAppListener = null;
		videoAdListener = null;

		PlaybackSource source = playerRef.get();
		if (source != null) {
			source.removeListener(session);
			source.release();
			playerRef.clear();
		}

		releaseAdSession();
		removeAllViews();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Layout editors get centred placeholder text. The vertical offset adds half of |ascent +
		// descent| to mid-height, so the text's visual centre sits at the middle rather than its
		// baseline.
		if (isInEditMode()) {
			final String title = "Video will appear here";
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextSize(40);

			float width = paint.measureText(title);
			canvas.drawText(title, (getMeasuredWidth() - width) / 2, (getMeasuredHeight() / 2f)
					+ ((Math.abs(paint.descent() + paint.ascent())) / 2), paint);
		}
	}

	public long getCurrentPosition() {
		long pos = 0;
		PlaybackSource player = getVideoPlayerController();
		if (player != null) {
			pos = player.getPosition();
		}
		return pos;
	}

	PlaybackSource getVideoPlayerController() {
		PlaybackSource player = null;
		if (this.playerRef != null) {
			player = playerRef.get();
		}
		return player;
	}

	public boolean isPlaying() {
		boolean playing = false;
		PlaybackSource player = getVideoPlayerController();
		if (player != null) {
			playing = player.isPlaying();
		}
		return playing;
	}

	@Override
	public void onAdFinished() {
		// A pending content URL takes over the player once the ad ends. The state listener is told
		// only when there is no such URL.
		if (!TextUtils.isEmpty(pendingUrl)) {
			final PlaybackSource playbackSource = playerRef.get();
			if (playbackSource != null) {
				playbackSource.setVideoSource(pendingUrl);
				hideTestKeywordView();
				playbackSource.resetPlayback();
				playbackSource.startPlayback();
			}
		} else {
			if (stateListener != null) {
				stateListener.onAdFinished();
			}
		}
	}

	public void onBackPressed() {
		boolean started = false;
		boolean autoplayStarted = false;
		if (this.session != null) {
			started = this.session.isStarted();
			autoplayStarted = this.session.isAutoplayStarted();
		}
		// Closes when playback has started, or when autoplay is disallowed and autoplay never
		// began. For example, allowAutoPlay false with no session gives started false and
		// autoplayStarted false, so onAdClosed fires. Otherwise a finished session reports
		// onVideoError.
		if (started || (Boolean.FALSE.equals(allowAutoPlay) && !autoplayStarted)) {
			if (videoAdListener != null) {
				videoAdListener.onAdClosed();
			}
			Context context = getContext();
			// The session is marked ended only while the hosting activity is still alive.
			if (context instanceof Activity && !((Activity) context).isFinishing() && this.session != null) {
				this.session.markEnded();
			}
		} else if (this.session != null && this.session.isFinished() && videoAdListener != null) {
			videoAdListener.onVideoError();
		}
	}

	@Override
	public void onKeyEventPassed(KeyEvent event) {
		// Forwarding happens only below API 28, and only when setupPlayerViews assigned
		// keyEventListenerRef.
		if (Build.VERSION.SDK_INT < 28 && keyEventListenerRef != null) {
			ControlsListener listener = keyEventListenerRef.get();
			if (listener != null) {
				listener.onKeyEventPassed(event);
			}
		}
	}

	@Override
	public void onVideoStartSuccess() {
		if (stateListener != null) {
			stateListener.onVideoStartSuccess();
		}
	}

	public void pause() {
		PlaybackSource player = getVideoPlayerController();
		if (player != null) {
			player.pausePlayback();
		}
	}

	public void requestAd(@NonNull VideoAdRequest request, @Nullable VideoAdListener listener) {
		pendingUrl = null;
		loadAd(request, listener);
	}

	public void resume(long positionToResumeFrom, boolean videoFinished) {
		PlaybackSource player = getVideoPlayerController();
		if (player != null) {
			player.seekTo(positionToResumeFrom);
			// The seek always happens, but playback restarts only for an unfinished video.
			if (!videoFinished) {
				player.startPlayback();
			}
		}
	}

	public void setAdKeyword(String keyword) {
		this.adKeyword = keyword;
	}

	public void setAllowAudioOnStart(boolean newValue) {
		allowAudioOnStart = newValue;
	}

	public void setAllowAutoPlay(boolean newValue) {
		allowAutoPlay = newValue;
	}

	@Override
	public void setCustomQuery(String query) {
		this.customQuery = query;
	}

	public void setOnLeaveAppListener(OnLeaveApplicationListener listener) {
		leaveAppListener = listener;
	}

	@Override
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	void setVideoAdListener(@Nullable final VideoAdListener listener) {
		videoAdListener = listener;
	}

	public VideoAdView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setupPlayerViews(context, null, null);

		// Runs after setupPlayerViews, so a non-empty ad_keyword from XML overrides the partner
		// keyword set there.
		readAdKeyword(attrs);
	}

	private String readAttribute(AttributeSet attrs, final String attributeName) {
		// Looks up the attribute under the res-auto namespace, then the library namespace URL,
		// then the bare package name. It returns null if none of them match.
		String attribute = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", attributeName);
		if (attribute == null) {
			attribute = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.garrotor.advert", attributeName);
			if (attribute == null) {
				attribute = attrs.getAttributeValue("com.garrotor.advert", attributeName);
			}
		}
		return attribute;
	}

	public void requestAd(@NonNull VideoAdRequest request) {
		requestAd(request, null);
	}

	public void requestAd() {
		requestAd(new VideoAdRequest(), null);
	}

	public void requestAd(@Nullable VideoAdListener listener) {
		requestAd(new VideoAdRequest(), listener);
	}

	public VideoAdView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setupPlayerViews(context, null, null);

		readAdKeyword(attrs);
	}

	private void readAdKeyword(AttributeSet attrs) {
		String keyword = readAttribute(attrs, "ad_keyword");
		if (!TextUtils.isEmpty(keyword)) {
			this.adKeyword = keyword;
		}
	}

	private boolean hasExoPlayer() {
		boolean enabled = false;
		try {
			// The class lookup confirms the library is present before the config is read. Any
			// Throwable, such as a missing class or a config failure, yields false.
			Class.forName("com.google.android.exoplayer2.ExoPlayer");
			enabled = SdkLoader.loadConfig().getVideoPlayerConfig().isExoPlayerEnabled();
		} catch (Throwable ignored) {
			// library not available
		}
		return enabled;
	}

	private void setupPlayerViews(Context context, View customView, PlaybackSource customPlaybackSource) {
		// Edit mode gets a blank 50dp placeholder on white and no player, so playerRef and
		// progressBar stay null there.
		if (isInEditMode()) {
			View view = new View(context);
			LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPixels(getContext(), 50f));
			setBackgroundColor(Color.WHITE);
			addView(view, layoutParams);
		} else {
			// let assign custom partner keyword only in real life
			final String partnerKeyword = ServiceUtils.getPartnerKeyword(context);
			if (!TextUtils.isEmpty(partnerKeyword)) {
				this.adKeyword = partnerKeyword;
			}

			videoContainer = new AspectRatioFrameLayout(context);
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			addView(videoContainer, lp);

			LayoutParams playerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			PlaybackSource playerView;
			View view;
			final DefaultVideoControlsView videoControlsView = new DefaultVideoControlsView(getContext());
			if (customView == null) {
				// Without a custom view, the player is NativeVideoPlayer when hasExoPlayer is true
				// and NativeVideoPlayer2 otherwise. Only NativeVideoPlayer receives forwarded key
				// events, and only below API 28.
				if (hasExoPlayer()) {
					NativeVideoPlayer videoPlayer = new NativeVideoPlayer(context);
					playerView = videoPlayer;
					view = videoPlayer;
					if (Build.VERSION.SDK_INT < 28) {
						keyEventListenerRef = new WeakReference<ControlsListener>(videoPlayer);
					}
				} else {
					NativeVideoPlayer2 videoPlayer = new NativeVideoPlayer2(context);
					playerView = videoPlayer;
					view = videoPlayer;
				}
				view.setId(R.id.verve_video_player);
				playerView.setControls(videoControlsView);
			} else {
				playerView = customPlaybackSource;
				view = customView;
				view.setId(R.id.verve_video_player);
			}

			// The player sits inside the aspect-ratio container, while the controls overlay it at
			// index 1 of this view. A custom player never gets setControls.
			videoContainer.addView(view, 0, playerParams);
			addView(videoControlsView, 1, playerParams);
			playerRef = new WeakReference<>(playerView);
			setBackgroundColor(Color.BLACK);
			progressBar = new ProgressBar(context);
			progressBar.setVisibility(View.GONE);
			final int size = DeviceUtils.dpToPixels(context, 50f);
			addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
		}
	}

	void startAdWithListener(final VideoAd videoAd, boolean test, VideoAdPresenter.VideoStartListener listener, boolean finished) {
		// Ignored while a load is in flight, so a direct start cannot overlap a pending request.
		if (!loading) {
			stateListener = listener;
			testMode = test;
			playAd(videoAd);
		}
	}

	void startAd(final VideoAd mediaFile, boolean test, VideoAdPresenter.VideoStartListener listener) {
		startAdWithListener(mediaFile, test, listener, false);
	}

	private void loadAd(@NonNull VideoAdRequest request, @Nullable VideoAdListener listener) {
		// A repeated call returns at once; playAd or resetLoading clears the flag.
		if (loading) return;
		loading = true;
		// Unset preferences resolve here to autoplay on and audio off, and are stored back so
		// later requests reuse them.
		allowAutoPlay = allowAutoPlay != null ? allowAutoPlay : true;
		allowAudioOnStart = allowAudioOnStart != null ? allowAudioOnStart : false;


		String keyword = request.getPartnerKeyword();
		if (TextUtils.isEmpty(keyword)) {
			keyword = adKeyword;
		}

		// The request's partner keyword takes precedence over the view's keyword. Test mode is on
		// only when the chosen keyword equals adsdkexample, ignoring case.
		testMode = "adsdkexample".equalsIgnoreCase(keyword);
		VideoAdLoader loader = new VideoAdLoader();
		// The adapter holds this view and the listener weakly. A response that arrives after
		// either is gone skips that party.
		this.listenerAdapter = new RequestListenerAdapter(this, listener);
		this.videoAdListener = listener;

		loader.requestAd(getContext(), request, null, allowAutoPlay, allowAudioOnStart, listenerAdapter);
	}

	private void playAd(final VideoAd videoAd) {
		if (crashlyticsReporting) {
			// Crashlytics is reached by reflection, so it is optional at runtime, and any failure
			// is ignored.
			try {
				Class<?> klass = Class.forName("com.crashlytics.android.Crashlytics");
				Method method = klass.getMethod("setString", String.class, String.class);
				method.invoke(null, "ACTIVE_VAST_AD_IDS", videoAd.getAdIdsJoined());
			} catch (Exception ignored) {

			}
		}

		// Releasing first detaches the previous presenter, so only the new one listens to the
		// player.
		releaseAdSession();

		session = new VideoAdPresenter(this, videoAd);

		final PlaybackSource player = playerRef.get();
		if (player != null) {
			player.addListener(session);
			if (player instanceof LifecycleListener) {
				((LifecycleListener) player).setTrackingUrls(videoAd.getViewableUrls());
			}
		}

		if (testMode) {
			showTestKeywordView();
		} else {
			hideTestKeywordView();
		}

		final MediaFile mediaFile = videoAd.getMediaFile();

		if (mediaFile != null) {
			// Width over height as a float; a 1280 by 720 file gives about 1.78.
			final float ratio = (float) mediaFile.getWidth() / mediaFile.getHeight();
			videoContainer.setAspectRatio(ratio);
		}

		session.start();

		// Clearing the flag here lets the next requestAd proceed.
		loading = false;
	}

	void resizePlayer(final int width, final int height) {
		final View playerView = findViewById(R.id.verve_video_player);
		// Width and height are taken in dp, converted to pixels and centred in the parent.
		final LayoutParams layoutParams = new LayoutParams(DeviceUtils.dpToPixels(getContext(), width), DeviceUtils.dpToPixels(getContext(), height),
				android.view.Gravity.CENTER);
		playerView.setLayoutParams(layoutParams);
		playerView.requestLayout();
	}

	void setProgressVisible(boolean visible) {
		if (progressBar != null) {
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Bridges loader callbacks to the view and to the caller's listener, holding both weakly so a
	 * pending load does not keep them alive.
	 */
	private static class RequestListenerAdapter extends WeakHolder<VideoAdView> implements AdRequestListener {
		private WeakReference<VideoAdListener> listenerRef;

		RequestListenerAdapter(VideoAdView holder, VideoAdListener listener) {
			super(holder);
			listenerRef = new WeakReference<>(listener);
		}

		@Override
		public void onAdLoaded(final VideoAd videoAd) {
			final VideoAdView session = referent.get();
			if (session != null) {
				// The session is started before onAdReady is sent, so the listener hears about an
				// ad that is already under way.
				session.playAd(videoAd);
			}
			VideoAdListener listener = listenerRef.get();
			if (listener != null) {
				listener.onAdReady();
			}
		}

		@Override
		public void onAdFailed(int error) {
			final VideoAdView view = referent.get();
			if (view != null) {
				view.resetLoading();
			}
			VideoAdListener listener = listenerRef.get();
			if (listener != null) {
				// Error code 0 is reported as no ad rather than as a failure.
				if (error == 0) {
					listener.onNoAdReturned();
				} else {
					listener.onAdFailed(error);
				}
			}
		}
	}
}
