/*
 * Plays a parcelled VideoAd full screen in a VideoAdView and finishes when the ad ends, when it
 * fails to start in time, or when the user leaves. onCreate reads the ad and a test flag from the
 * launch intent, restores playback state after recreation and starts the ad. With autoplay, the
 * view stays hidden and the window ignores touches until onVideoStartSuccess, and meanwhile a
 * TimeoutHandler reports failure and finishes. onPause and onResume save and restore the playback
 * position, and onDestroy releases the view and the timer.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.garrotor.advert.InterstitialVideoAd;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveHandler;

import java.lang.ref.WeakReference;

public class InterstitialVideoAdActivity extends AppCompatActivity implements VideoAdPresenter.VideoStartListener {
	@Override
	protected void attachBaseContext(final Context base) {
		// Every context this activity uses comes from AudioContextWrapper.wrap, which is applied
		// before the base class sees it.
		super.attachBaseContext(AudioContextWrapper.wrap(base));
	}

	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(0, 0);

		// A finish that did not come from a back press still gives the view its back-press
		// handling, so ad end, timeout and start failure all close the view the same way. The
		// backPressed flag prevents a second call.
		if (videoAdView != null && !backPressed) {
			videoAdView.onBackPressed();
		}
	}

	@Override
	public void onAdFinished() {
		finish();
	}

	@Override
	public void onBackPressed() {
		if (videoAdView != null) {
			videoAdView.onBackPressed();
		}

		// Set before super.onBackPressed, which finishes the activity, so finish does not notify
		// the view a second time.
		backPressed = true;

		super.onBackPressed();
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.verve_interstitial_video_ad_activity);

		final Intent intent = getIntent();

		if (intent != null) {
			// These keys must match the ones written by createIntent.
			videoAd = intent.getParcelableExtra("VastInterstitialActivity.videoAd");
			testKeyword = intent.getBooleanExtra("VastInterstitialActivity.testKeyword", false);
		}

		if (savedInstanceState != null) {
			adShown = savedInstanceState.getBoolean("VastInterstitialActivity.adShown");
			videoPosition = savedInstanceState.getLong("VastInterstitialActivity.videoPosition");
			wasPaused = savedInstanceState.getBoolean("VastInterstitialActivity.wasPaused", false);
			firstStart = savedInstanceState.getBoolean("VastInterstitialActivity.FirstStart", true);
			videoStarted = savedInstanceState.getBoolean("VastInterstitialActivity.videoStarted", true);
		}

		videoAdView = (VideoAdView) findViewById(R.id.videoAdView);
		videoAdView.setOnLeaveAppListener(InterstitialVideoAd.SHARED_INTERSTITIAL_LISTENER);
		videoAdView.setVideoAdListener(InterstitialVideoAd.SHARED_INTERSTITIAL_LISTENER);
		videoAdView.setAllowAutoPlay(videoAd.isAutoPlay());
		videoAdView.setAllowAudioOnStart(videoAd.isAudioOnStart());

		if (videoAd.isAutoPlay()) {
			// After recreation adShown comes back true, so an autoplay ad is not started again.
			if (!adShown) {
				getWindow().addFlags(windowFlags);
				// Shifts the view far below its laid-out place until onVideoStartSuccess resets
				// it. Meanwhile windowFlags keep the window from taking touches or focus.
				videoAdView.setTranslationY(20000);

				timeoutHandler = new TimeoutHandler(this);
				timeoutHandler.cancelTask();

				videoAdView.startAd(videoAd, testKeyword, this);
				adShown = true;
			}
		} else {
			// Without autoplay, the ad is started on each creation over a black background.
			findViewById(R.id.verve_video_interstitial_root).setBackgroundColor(0xFF000000);

			videoAdView.startAd(videoAd, testKeyword, this);
			adShown = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		releaseAd();

		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Key events are passed to the view directly only below Android P.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			if (videoAdView != null) {
				videoAdView.onKeyEventPassed(event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (videoAdView != null) {
			// State is saved only when the pause is not part of finishing. wasPaused records that
			// the video was not playing before this pause, and resume receives that flag.
			if (!isFinishing()) {
				if (videoAdView.isPlaying()) {
					videoAdView.pause();
				} else {
					wasPaused = true;
				}

				videoPosition = videoAdView.getCurrentPosition();
			}
		}

		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume follows onCreate, which has already started the ad, so only later
		// resumes call resume with the saved position.
		if (!firstStart) {
			if (videoAdView != null) {
				videoAdView.resume(videoPosition, wasPaused);
			}
		}

		// Both flags apply to a single resume and are reset here.
		wasPaused = false;
		firstStart = false;

		overridePendingTransition(0, 0);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("VastInterstitialActivity.adShown", adShown);
		outState.putLong("VastInterstitialActivity.videoPosition", videoPosition);
		outState.putBoolean("VastInterstitialActivity.wasPaused", wasPaused);
		outState.putBoolean("VastInterstitialActivity.FirstStart", firstStart);
		outState.putBoolean("VastInterstitialActivity.videoStarted", videoStarted);
	}

	@Override
	public void onVideoStartSuccess() {
		// Stops the timeout and undoes the hiding done in onCreate; if the view is gone, the
		// activity finishes instead.
		videoStarted = true;

		if (videoAdView != null) {
			if (timeoutHandler != null) {
				timeoutHandler.stopRepeat();
				timeoutHandler = null;
			}

			videoAdView.setTranslationY(0);
			getWindow().clearFlags(windowFlags);
			videoAdView.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	/**
	 * Allows creating fully functional intent for this activity. Should be used only by SDK internal code.
	 *
	 * @param context   instance of the application/activity context.
	 * @param videoAd   instance of the {@link VideoAd}.
	 * @param isTesting Specifies whether we retrieving test ads or normal.
	 * @return intent used to start this activity and initialize activity with necessary info.
	 */
	public static Intent createIntent(@NonNull final Context context, @NonNull final VideoAd videoAd, final boolean isTesting) {
		final Intent intent = new Intent(context, InterstitialVideoAdActivity.class);

		intent.putExtra("VastInterstitialActivity.videoAd", videoAd);
		intent.putExtra("VastInterstitialActivity.testKeyword", isTesting);

		return intent;
	}

	private void releaseAd() {
		if (timeoutHandler != null) {
			timeoutHandler.stopRepeat();
		}

		if (videoAdView != null) {
			videoAdView.destroy();
		}
	}

	/**
	 * Holds the activity through a weak reference so a pending timeout does not keep it reachable.
	 * The timeout length comes from the loaded video player config.
	 */
	private static final class TimeoutHandler extends VerveHandler {
		TimeoutHandler(final InterstitialVideoAdActivity activity) {
			activityRef = new WeakReference<InterstitialVideoAdActivity>(activity);

			// The config value is cast to int before it is checked. For example, 800 keeps the
			// 5000 default, while 8000 replaces it.
			setTimeout((int) SdkLoader.loadConfig().getVideoPlayerConfig().getStartTimeout());
		}

		void cancelTask() {
			single(timeoutMillis);
		}

		@Override
		public void execute() {
			// Does nothing if the activity has been collected. Otherwise it fires tracking event
			// 402 for the ad, reports onAdFailed(1) to the shared listener and finishes the
			// activity.
			final InterstitialVideoAdActivity activity = activityRef.get();

			if (activity != null) {
				if (activity.videoAd != null) {
					TrackingUrlFirer.fireAdEvent(activity.videoAd, 402);
				}

				final VideoAdListener interstitialListener = InterstitialVideoAd.SHARED_INTERSTITIAL_LISTENER;

				if (interstitialListener != null) {
					interstitialListener.onAdFailed(1);
				}

				activity.finish();
			}
		}

		// Only timeouts above one second replace the default
		private void setTimeout(final int timeout) {
			if (timeout > 1000) {
				timeoutMillis = timeout;
			}
		}

		private WeakReference<InterstitialVideoAdActivity> activityRef;
		private int timeoutMillis = 5000;
	}

	private boolean adShown;
	private boolean backPressed;
	private boolean firstStart = true;
	/**
	 * Set only on the autoplay path in onCreate, and cleared in onVideoStartSuccess.
	 */
	private TimeoutHandler timeoutHandler;
	private VideoAd videoAd;
	private VideoAdView videoAdView;
	private boolean videoStarted;
	private long videoPosition;
	private boolean wasPaused;
	private boolean testKeyword;
	/**
	 * Flags for the hidden autoplay phase: the window takes no touches and no focus, and outside
	 * touches pass through. onVideoStartSuccess clears them.
	 */
	private int windowFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
}
