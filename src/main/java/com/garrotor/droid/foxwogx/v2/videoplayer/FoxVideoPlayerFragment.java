/*
 * Runs the video screen, which plays a pre-roll ad and then the content video in one
 * NativeVideoView and reacts to that view's MediaPlayer callbacks. createContentView builds the
 * player view, adds the controls overlay in setupAdView, then registers the prepared and error
 * listeners and may start playback. Pause and resume hooks either hand off to the ad view or save
 * and restore the content position, based on the shared flags adsEnabled, isAdRequested and
 * isForceNativeCallback. onPrepared wires the size, subtitle and info listeners and replays a
 * saved position. releaseResources detaches every listener and nulls videoView, which is why most
 * accessors check it for null.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrotor.advert.video.VideoPlayer;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.PageViewTracker;
import com.garrotor.droid.adwrapper.v2.BaseAdActivity;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.videoplayer.cast.CastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import com.google.android.exoplayer.text.Cue;

/**
 * The fragment registers itself as the completion listener in createVideoView, as the prepared and
 * error listener in setupPlayback, and as the info listener on the prepared MediaPlayer.
 */
public class FoxVideoPlayerFragment extends BaseVideoFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, NativeVideoView.StartListener, AdController
{
	/**
	 * Set in createVideoView and cleared in releaseResources. Accessors return 0 or null while it
	 * is null.
	 */
	private NativeVideoView videoView;
	/**
	 * Assigned only in onPrepared. Being weak, get() can return null once the player is collected,
	 * and getVideoSize handles that case.
	 */
	private WeakReference<MediaPlayer> mediaPlayerRef;

	/**
	 * Position saved on pause or configuration change, restored once the player is prepared
	 */
	private int savedPosition;

	/**
	 * Listeners are registered before beginPlayback so the prepared and error callbacks for this
	 * load reach the fragment. Inline ads never start here.
	 */
	private void setupPlayback()
	{
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		
		if (videoParams.isReady() && !isInlinedAd)
		{
			videoView.beginPlayback(false);
		}
	}

	/**
	 * Only ever sets isPlayingContent to true, and only while the view is attached and
	 * isAdFinished() reports true. Other paths clear the flag.
	 */
	private void markContentPlaying()
	{
		if (!isPlayerViewAttached())
		{
			return;
		}
		if (isAdFinished())
		{
			isPlayingContent = true;
		}
	}

	/**
	 * Checks run in priority order, so being offline wins over every codec error. For example, a
	 * device with no network and an unsupported-media code still gets the no-connection text.
	 * errorCode is the extra value passed to onError.
	 */
	private String getErrorMessage(int errorCode)
	{
		if (!VerveUtils.isNetworkAvailable(getActivity()))
		{
			return getString(R.string.video_error_no_connection);
		}
		if (videoParams.isHls())
		{
			return getString(R.string.video_error_live_streaming_not_available);
		}
		if (errorCode == MediaPlayer.MEDIA_ERROR_UNSUPPORTED)
		{
			return getString(R.string.video_error_unsupported_media);
		}
		return getString(R.string.video_error_unknown);
	}

	@Override
	protected void onRetry()
	{
		if(videoView != null)
			videoView.setCastPlayerEnabled(false);
		
		// Clearing adsEnabled stops the pause and resume hooks from returning early.
		adsEnabled = false;
		// If an ad has already been played, we don't request an ad again, so we play the
		// content by resetting the MediaPlayer
		if (isAdFinished())
		{
			isAdRequested = false;
			if (videoView != null)
			{
				hideProgress();
				// Setting the path again reloads the content, which leads back to onPrepared.
				videoView.setVideoPath(videoParams.getUrl());
			}
		}
		// Otherwise request and play the ads
		else
		{
			adVideoView.requestAndPlayAds();
		}
	}

	@Override
	public void onPauseHook()
	{
		super.onPauseHook();

		// Ad playback in progress, nothing to pause here
		if (adsEnabled)
		{
			return;
		}
		// Ads are finished, so pause the content
		if (isAdFinished())
		{
			videoView.pause();
			// A position is recorded only once something has buffered. Otherwise currentPosition
			// keeps its earlier value.
			if (videoView.getBufferPercentage() > 0)
			{
				currentPosition = videoView.getCurrentPosition();
			}
		}
		// Save the position of the ad
		else
		{
			adVideoView.savePosition();
		}
	}

	/**
	 * Forwards view events to the hosting activity, which must be a BaseAdActivity or the cast
	 * throws. Events are dropped once the activity is gone or finishing.
	 */
	private PlayerEventListener playerEventListener = new PlayerEventListener()
	{
		@Override
		public void onPlayerEvent(PageViewTracker.VideoPlayEvent event)
		{
			BaseAdActivity activity = (BaseAdActivity) getActivity();
			if (activity != null && !activity.isFinishing())
			{
				activity.onManagerEvent(event);
			}
		}
	};

	@Override
	public void onResumeHook()
	{
		super.onResumeHook();
		hideErrorView();

		// Ad playback in progress, nothing to resume here
		if (adsEnabled)
		{
			return;
		}

		// Request the ads again
		if (isForceNativeCallback)
		{
			isForceNativeCallback = false;
			isAdRequested = true;
			adVideoView.requestAndPlayAds();
		} else
		// Ads are finished, so resume the content
		if (isAdFinished() && isContentMode())
		{
			// With nothing buffered, the content is not treated as playing yet; onPrepared or
			// onStartRequested sets it later.
			if (videoView.getBufferPercentage() > 0)
			{
				markContentPlaying();
			} else
			{
				isPlayingContent = false;
			}

			videoView.resume();

			if (currentPosition > 0)
			{
				// Returns to the position captured in onPauseHook. Because that value is stored as
				// a long, it is cast back to int for the view.
				videoView.seekAndNotify((int) currentPosition, true);
			}
			playerControls.refresh();
		} else
		// Resume the requested ad, or request one
		if (isAdRequested)
		{
			adVideoView.resume();
		} else
		{
			adVideoView.requestAndPlayAds();
			isAdRequested = true;
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// setupAdView wires the controls to videoView, so the player view must exist before it
		// runs. setupPlayback runs last, once the listeners it needs are in place.
		View view = createPlayerView();

		setupAdView(view);

		setupPlayback();
		return view;
	}

	@Override
	public long getPlaybackPosition()
	{
		return videoView == null ? 0 : videoView.getCurrentPosition();
	}

	@Override
	protected View createVideoView(View rootView)
	{
		// Each listener set here is cleared again in releaseResources.
		videoView = new NativeVideoView(rootView.getContext());
		videoView.setEventListener(playerEventListener);
		videoView.setAdController(this);
		videoView.setInlined(isInlinedAd);
		
		videoView.setExpectedVideoPath(getContentVideoPath());
		videoView.setStartListener(this);
		videoView.setStateListener(new PlayerStateListener());
		videoView.setOnCompletionListener(this);
		return videoView;
	}

	@Override
	public int getBufferedPercent()
	{
		return videoView == null ? 0 : videoView.getBufferPercentage();
	}

	@Override
	protected void setupAdView(View rootView)
	{
		View controlsLayout = LayoutInflater.from(rootView.getContext()).inflate(R.layout.video_player_controls, null);

		// Fills the whole root container, so the controls overlay the full player area.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootContainer.addView(controlsLayout, params);

		playerControls = new PlayerControlsView(controlsLayout, this, new PlayerControlsView.ControlsListener()
		{
			@Override
			public void onClose()
			{

			}

			@Override
			public void onPlayPause()
			{
				// Told before the controls toggle the player, so a playing video is being paused.
				if (videoView.isPlaying())
				{
					onPauseRequested();
				}
				else
				{
					onPlayRequested();
				}
			}

			@Override
			public void onFullscreenToggle()
			{

			}

			private void onPlayRequested()
			{
				if (playbackListener != null)
				{
					playbackListener.onPlayRequested();
				}
			}

			private void onPauseRequested()
			{
				// Remembered so the next onPrepared can seek back to where the user paused.
				savedPosition = videoView.getCurrentPosition();

				if (playbackListener != null)
				{
					playbackListener.onPauseRequested();
				}
			}
		}, true);

		// The link goes both ways: the view drives the controls and the controls drive the view.
		videoView.setController(playerControls);
		playerControls.setMediaControl(videoView);
		notifyAdPlaying();
	}

	/**
	 * Returns null until the player reports real dimensions. For example, 0x0 before the first
	 * frame gives null, while 1280x720 gives that point.
	 */
	@Override
	public Point getVideoSize()
	{
		MediaPlayer player = mediaPlayerRef.get();
		if (player == null)
		{
			return null;
		}
		int width = player.getVideoWidth();
		int height = player.getVideoHeight();

		return width > 0 && height > 0 ? new Point(width, height) : null;
	}
	
	@Override
	public Point getScreenSize()
	{
		// Measures the view rather than the video, so it returns null before layout, when the
		// view's size is still 0.
		if(videoView == null)
			return null;
		int width = videoView.getWidth();
		int height = videoView.getHeight();
		
		return width > 0 && height > 0 ? new Point(width, height) : null;
	}

	@Override
	public boolean isPlayerReady()
	{
		return videoView != null && videoView.isPlaying();
	}

	@Override
	public int getCurrentPosition()
	{
		return videoView != null ? videoView.getCurrentPosition() : 0;
	}

	/**
	 * Shows progress until onInfo or onPrepared hides it, then resumes at the last saved content
	 * position.
	 */
	@Override
	protected void restartPlayback()
	{
		hideErrorView();
		videoView.setVisibility(View.VISIBLE);
		showProgress();

		videoView.resume();

		if (currentPosition > 0)
		{
			videoView.seekAndNotify((int) currentPosition, true);
		}
	}

	@Override
	protected void releaseResources()
	{
		// The view is suspended before its listeners are detached. After this, no callback can
		// reach the fragment.
		videoView.suspend();
		videoView.setEventListener(null);
		videoView.setAdController(null);
		videoView.setStartListener(null);
		videoView.setStateListener(null);
		videoView.setOnCompletionListener(null);
		videoView = null;
		// The superclass cleanup runs last, after this class has dropped its own view.
		super.releaseResources();
	}

	@Override
	protected VideoPlayer getVideoPlayer()
	{
		return videoView;
	}

	@Override
	public void endPlayback()
	{
		// Only a view in content mode gets the full end sequence. Any other state is just marked
		// stopped.
		if(videoView != null && videoView.isVideoReady())
		{
			videoView.setRouteButtonVisible(false);
			// onCompletion ignores its argument, so passing null only triggers the end-of-playback
			// handling.
			onCompletion(null);
			videoView.setCastPlayerEnabled(false);
			if(!isContentMode())
				CastManager.getInstance().disconnectDevice(true);
			hideProgress();
			videoView.pause();
		} else if(videoView != null)
			videoView.markStopped();
	}

	@Override
	protected PlayerControlsView.MediaPlayerControl getMediaControl()
	{
		return videoView;
	}

	/**
	 * Does nothing once the view is detached. Otherwise it clears keep-screen-on and reports the
	 * end.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (!isPlayerViewAttached())
		{
			return;
		}
		setKeepScreenOn(false);
		onPlaybackEnded();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The position is read before the superclass handles the change so it can be replayed
		// after the next prepare.
		savedPosition = videoView.getCurrentPosition();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call
	 * onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		if (!isPlayerViewAttached())
		{
			return true;
		}

		videoView.notifyError();

		hideProgress();

		// Uses extra, not what, to choose the user-facing message.
		showError(getErrorMessage(extra));
		isPlayingContent = false;

		logError(getErrorDetails(what, extra));

		return true;
	}

	/**
	 * Buffering events toggle the progress indicator. The first rendered frame hides it. All
	 * events report as handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		switch (what)
		{
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				showProgress();
				onBufferingStarted();
				break;

			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				hideProgress();
				onBufferingEnded();
				break;
				
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				hideProgress();
				// Controls are unlocked only for inline ads or content, not for a regular
				// pre-roll.
				if(isInlinedAd || isContentMode())
					playerControls.setControlsEnabled(true);
			default:
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (!isPlayerViewAttached())
		{
			return;
		}
		mediaPlayerRef = new WeakReference<MediaPlayer>(mp);
		
		mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
		{
			
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
			{
				if(adVideoView != null)
					adVideoView.setAspectRatio(height == 0 ? 1 : (float)width / height);
			}
		});
		
		markContentPlaying();

		if (videoView.isPlaying())
		{
			onContentStarted();
		}
		
		String videoPath = videoView.getVideoPath();
		// Subtitles are set up only for the content URL and only when it ends in mp4,
		// case-insensitively. Ad media never gets them.
		if(!TextUtils.isEmpty(videoPath) && videoPath.toLowerCase(Locale.getDefault()).endsWith("mp4") && videoPath.equals(videoParams.getUrl()))
		{
			setupSubtitles(mp);
		}
		
		setInfoListener(mp);

		if (savedPosition > 0)
		{
			// Posted so the seek runs after this callback returns, once the player has settled.
			videoView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// While content is not ready and an ad was requested, the ad view restores its
					// own position as well.
					if (!videoView.isVideoReady() && isAdRequested)
					{
						adVideoView.restorePosition();
					}
					videoView.start();
					videoView.seekTo(savedPosition);
					// Reset to 0 so the position is applied once and not again on a later prepare.
					savedPosition = 0;
					playerControls.refresh();
				}
			});
		}

		onVideoLoaded(videoPath);
	}

	@Override
	public void release()
	{
		hideProgress();
	}

	/**
	 * Maps the playing-content state onto the view's ready flag, which isContentMode reads back.
	 */
	@Override
	protected void setPlayingContent(boolean value)
	{
		if (videoView != null)
		{
			videoView.setVideoReady(value);
		}
	}

	@Override
	public void prepare()
	{
		showProgress();
	}

	@Override
	public void onStartRequested()
	{
		markContentPlaying();
	}

	@Override
	protected boolean isContentMode()
	{
		return videoView != null && videoView.isVideoReady();
	}

	public static FoxVideoPlayerFragment newInstance(VideoPlayerParams pi)
	{
		FoxVideoPlayerFragment fragment = new FoxVideoPlayerFragment();
		fragment.setVideoParams(pi);
		return fragment;
	}
	
	@Override
	protected void setupVideoPlayer(ViewGroup rootContainer, int viewId)
	{
		super.setupVideoPlayer(rootContainer, viewId);
		// A forced native callback runs with no ad tag, which is null in that case.
		if(!isForceNativeCallback)
			adVideoView.setAdTagUrl(getAdTagUrl());
		else
			adVideoView.setAdTagUrl(null);
	}
	
	@SuppressLint("NewApi")
	private void setInfoListener(MediaPlayer mp)
	{
		mp.setOnInfoListener(this);
	}
	
	/**
	 * Joins a text for what and one for extra. Codes it does not list add nothing. For example,
	 * SERVER_DIED with IO gives "Media server died. File or network related operation errors."
	 */
	private String getErrorDetails(int what, int extra)
	{
		StringBuilder buffer = new StringBuilder();
		switch(what)
		{
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				buffer.append("Media server died.");
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				buffer.append("Unspecified media player info.");
				break;
		}
		
		switch(extra)
		{
			case MediaPlayer.MEDIA_ERROR_IO:
				buffer.append(" File or network related operation errors.");
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				buffer.append(" Bitstream is not conforming to the related coding standard or file spec");
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				buffer.append(" Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				buffer.append(" Some operation takes too long to complete, usually more than 3-5 seconds.");
				break;
		}
		return buffer.toString();
	}
	
	/**
	 * Marks the ads as active, so the pause and resume hooks leave playback to the ad view, and
	 * enables the cast player.
	 */
	@Override
	public void onAdStarted(boolean preLoaded)
	{
		adsEnabled = true;
		if(videoView != null)
			videoView.setCastPlayerEnabled(true);
	}
	
	@Override
	public void setMuted(boolean value)
	{
		if(videoView == null)
			return;
		// The route button is shown only while muted.
		videoView.setRouteButtonVisible(value);
	}
	
	@SuppressLint("NewApi")
	public boolean selectSubtitleTrack(MediaPlayer player)
	{
		// If reading the tracks throws, the exception is logged and this stays -1. No track is
		// selected and the method returns false.
		int selected = -1;
		try
		{
			MediaPlayer.TrackInfo[] infos = player.getTrackInfo();
			
			selected = findBestSubtitleTrack(infos);
		}catch (Exception e)
		{
			VerveLogger.log(e.getMessage());
		}
		
		if(selected >= 0)
		{
			VerveLogger.log("selected subtitle track["+selected+"]");
			player.selectTrack(selected);
			player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener()
			{
				@Override
				public void onTimedText(MediaPlayer mp, TimedText text)
				{
					// A null text becomes an empty cue, which clears the displayed line.
					String subtitle = text == null || text.getText() == null ? "" : text.getText();
					ArrayList<Cue> labels = new ArrayList<Cue>();
					Cue cue = new Cue(subtitle);
					labels.add(cue);
					subtitleLayout.setCues(labels);
				}
			});
		}
		
		return selected >= 0;
	}
	
	/**
	 * Picks the timed text track scoring highest: 4 for the current locale's language
	 * (or when there is no locale language), 1 for English.
	 */
	@SuppressLint("NewApi")
	private int findBestSubtitleTrack(MediaPlayer.TrackInfo[] infos)
	{
		// Example: with a German locale and tracks [video, "eng", "deu"], the "eng" track scores 1
		// and the "deu" track scores 4, so index 2 wins. Ties keep the earlier track because the
		// comparison is strict. Returns -1 when there is no timed-text track.
		Locale currentLocale = Locale.getDefault();
		
		int selected = -1;
		// Starts below 0 so the first timed-text track is picked even when it scores 0.
		int balance = -1;
		for(int i = 0; i < infos.length; i++)
		{
			logTrackInfo(i, infos[i]);
			if(infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
			{
				int score = 0;
				String isoLanguage = infos[i].getLanguage();
				// A locale with an empty language makes every track count as a match. Both the
				// three-letter and two-letter codes are accepted.
				if(currentLocale == null || currentLocale.getLanguage().equals("") || currentLocale.getISO3Language().equals(isoLanguage) || currentLocale.getLanguage().equals(isoLanguage))
					score += 4;
				if(Locale.ENGLISH.getISO3Language().equals(isoLanguage) || Locale.ENGLISH.getLanguage().equals(isoLanguage))
					score += 1;
				if(score > balance)
				{
					selected = i;
					balance = score;
				}
			}
		}
		
		return selected;
	}
	
	private void setupSubtitles(MediaPlayer mp)
	{
		boolean hasSubtitles = selectSubtitleTrack(mp);
		if(hasSubtitles)
		{
			// The saved closed-caption preference sets both the layout's visibility and the toggle
			// state. The listener below writes changes back.
			boolean enabled = AppPreferences.getInstance().isVideoPlayerCcOn();
			subtitleLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
			playerControls.setSubtitleChecked(enabled);
			playerControls.setSubtitleVisibility(View.VISIBLE);
			playerControls.setSubtitleListener(new PlayerControlsView.SubtitleListener()
			{
				@Override
				public void onSubtitlesOn()
				{
					AppPreferences.getInstance().setVideoPlayerCcOn(true);
					subtitleLayout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onSubtitlesOff()
				{
					AppPreferences.getInstance().setVideoPlayerCcOn(false);
					subtitleLayout.setVisibility(View.GONE);
				}
			});
		}
		else
		{
			// With no matching track, both the subtitle layout and its control are hidden.
			subtitleLayout.setVisibility(View.GONE);
			playerControls.setSubtitleVisibility(View.GONE);
		}
	}
	
	@SuppressLint("NewApi")
	private void logTrackInfo(int index, MediaPlayer.TrackInfo info)
	{
		// Called for every track during selection, but builds nothing when logging is off.
		if(!VerveLogger.isEnabled())
			return;
		StringBuilder buffer = new StringBuilder();
		buffer.append("track[").append(index).append("]: ");
		switch(info.getTrackType())
		{
			case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
				buffer.append("TYPE_AUDIO");
				break;
				
			case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
				buffer.append("TYPE_TIMEDTEXT");
				break;
				
			case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
				buffer.append("TYPE_VIDEO");
				break;
				
			case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN:
			default:
				buffer.append("TYPE_UNKNOWN");
				break;
		}
		buffer.append(" language:").append(info.getLanguage());
		VerveLogger.log(buffer.toString());
	}
}
