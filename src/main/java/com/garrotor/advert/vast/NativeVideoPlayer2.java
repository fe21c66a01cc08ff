/*
 * A VideoView that plays a video ad under its own stopped, paused and started states and reports
 * what happens as integer event codes. MediaListener is the only callback set on the view: it
 * holds the view weakly, stores the prepared MediaPlayer and turns completion, error, info and
 * prepare callbacks into dispatchEvent calls. dispatchToListeners then calls the matching
 * PlaybackListener method on each weakly held listener and passes the code to the tracker. While
 * drawing is enabled a black fill hides stale surface content: surface destruction turns it on,
 * and checkStarted turns it off once the position moves. releaseResources undoes this setup and
 * releases the media player.
 */
package com.garrotor.advert.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.garrotor.advert.AdLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class NativeVideoPlayer2 extends VideoView
		implements BaseVastTracker.MediaPlayerSource, MediaSourceHost, ControlsVisibilityListener, LifecycleListener
{
	/**
	 * Set by setControls; null until then, and each use checks for it.
	 */
	private DefaultVideoControlsView controls;
	private Paint backgroundPaint;
	/**
	 * Filled in onPrepared; getPlayer returns null before that or once the player has been
	 * collected.
	 */
	private WeakReference<MediaPlayer> player;
	private SurfaceCallback surfaceCallback;
	/**
	 * Weak references, so a listener that is never removed can still be collected; dispatch skips
	 * cleared entries.
	 */
	private List<WeakReference<PlaybackListener>> listeners = new ArrayList<>();
	private long pausedPosition = 0;
	private boolean audioEnabled = true;
	/**
	 * Replaced in initialize by the configured auto-hide delay, and passed to controls.setup at
	 * render start.
	 */
	private long skipOffset = 5000;
	private int playbackState = 0; // 0 - stopped, 1 - paused, 2 - started
	private MediaListener mediaListener;
	private BaseVastTracker tracker;
	/**
	 * Set by setVideoSource once a source is given, not when the MediaPlayer reports it is
	 * prepared; startPlayback does nothing until then.
	 */
	private boolean prepared;
	private VolumeController<NativeVideoPlayer2> volumeController;
	/**
	 * Position recorded when drawing is enabled; checkStarted measures movement from it.
	 */
	private long lastStartPosition = 0;

	public NativeVideoPlayer2(Context context)
	{
		this(context, null, 0);
	}

	public NativeVideoPlayer2(Context context, AttributeSet attrs, int style)
	{
		super(context, attrs, style);

		initialize();
	}

	private void initialize()
	{
		// May be null; every tracker call below checks for that.
		this.tracker = createTracker();
		this.volumeController = new VolumeController<>(getContext(), this);
		this.backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setStyle(Paint.Style.FILL);
		this.surfaceCallback = new SurfaceCallback(this);
		SurfaceHolder holder = getHolder();
		if (holder != null)
			holder.addCallback(surfaceCallback);

		skipOffset = SdkLoader.loadConfig().getVideoPlayerConfig().getAutoHideDelay();
		this.mediaListener = new MediaListener(this);
		this.playbackState = 0;
		// The super calls are needed because this class's own listener setters throw.
		super.setOnCompletionListener(mediaListener);
		super.setOnErrorListener(mediaListener);
		super.setOnPreparedListener(mediaListener);
		// Below API 17 the info listener is attached to the MediaPlayer in onPrepared instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			super.setOnInfoListener(mediaListener);
	}

	/**
	 * Checks for possible video freeze
	 */
	private void checkStarted()
	{
		// Polls once per second until the position has moved more than 1000 ms past
		// lastStartPosition, then stops drawing the black fill. For example, with
		// lastStartPosition 3000 it stops once the position passes 4000. While the position does
		// not move it keeps rescheduling itself while playing; resumePlayback restarts it. new
		// Handler() needs a Looper on the calling thread.
		if (this.getPosition() > this.lastStartPosition + 1000) // movement detected after last time - video is running
			setDrawingEnabled(false);
		else if (playbackState == 2)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run()
				{
					checkStarted();
				}
			}, 1000);
	}

	@Override
	public void resetPlayback()
	{
		// Only a started or paused player is stopped, so repeated calls send event 4 once.
		if (playbackState != 0)
		{
			dispatchEvent(4);
			playbackState = 0;
			super.stopPlayback();
		}
	}

	@Override
	public void startPlayback()
	{
		// Event 3 goes out only when starting from stopped; starting from paused changes the state
		// without an event, unlike resumePlayback, which sends 7.
		if (prepared && playbackState != 2)
		{
			super.start();
			if (playbackState == 0)
			{
				dispatchEvent(3);
			}
			playbackState = 2;
		}
	}

	@Override
	public void pausePlayback()
	{
		if (playbackState == 2)
		{
			dispatchEvent(6);
			playbackState = 1;
			// Saved so resumePlayback can seek back to it.
			pausedPosition = getPosition();
			super.pause();
		}
	}

	@Override
	public void resumePlayback()
	{
		// Also runs from the stopped state, where it seeks to whatever pausedPosition holds: 0
		// unless a pause came before the stop. The final checkStarted starts the freeze poll.
		if (playbackState != 2)
		{
			playbackState = 2;
			dispatchEvent(7);
			seekTo(pausedPosition);
			super.start();
			pausedPosition = 0;
			checkStarted();
		}
	}

	@Override
	public void goBack()
	{
		Context c = getContext();
		// Only an Activity context is sent back; with any other context goBack has no effect.
		// onError relies on this to leave the ad.
		if (c instanceof Activity)
			((Activity) c).onBackPressed();
	}

	@Override
	public boolean isAudioEnabled()
	{
		if (volumeController != null)
			return volumeController.isMuted();
		else
			return audioEnabled;
	}

	@Override
	public boolean isPlaying()
	{
		return playbackState == 2;
	}

	@Override
	public long getVideoDuration()
	{
		return super.getDuration();
	}

	@Override
	public void showControls()
	{
		if (controls != null)
			controls.resumeControls();
	}

	@Override
	public void hideControls()
	{
		if (controls != null)
			controls.pauseControls();
	}

	@Override
	public void stopAndRelease()
	{
		this.stopPlayback();
		releaseResources();
	}

	@Override
	public void attachOverlay()
	{
		if (volumeController != null)
			volumeController.mute();
	}

	@Override
	public void detachOverlay()
	{
		if (volumeController != null)
			volumeController.unmute();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Runs only while setDrawingEnabled(true) has cleared willNotDraw; the fill lies under
		// whatever VideoView draws.
		canvas.drawRect(0f, 0f, getWidth(), getHeight(), backgroundPaint);
		super.onDraw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (volumeController != null)
		{
			// The volume controller sees key events first; a null result means it did not handle the key.
			Boolean result = volumeController.onKeyEvent(keyCode);
			if (result != null)
				return result;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFirstQuartile()
	{
		// Called by ProgressTracker when a quartile is reached. Codes 14 to 16 go only to the
		// tracker, never to listeners.
		if (this.tracker != null)
			tracker.trackEvent(14);
	}

	@Override
	public void onMidpoint()
	{
		if (this.tracker != null)
			tracker.trackEvent(15);
	}

	@Override
	public void onThirdQuartile()
	{
		if (this.tracker != null)
			tracker.trackEvent(16);
	}

	@Override
	public void notifyListenersClosed()
	{
		if (this.listeners == null)
			return;
		for (WeakReference<PlaybackListener> ref : listeners)
		{
			if (ref == null)
				continue;
			PlaybackListener listener = ref.get();
			// Only listeners that are VideoAdPresenter instances get onAdEnd; other listeners are
			// skipped.
			if (listener instanceof VideoAdPresenter)
				((VideoAdPresenter) listener).onAdEnd();
		}
	}

	/**
	 * Listeners are set internally; external ones are not supported.
	 */
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Listeners are set internally; external ones are not supported.
	 */
	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Listeners are set internally; external ones are not supported.
	 */
	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Listeners are set internally; external ones are not supported.
	 */
	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Release resources not used by the instance anymore
	 */
	public void releaseResources()
	{
		// Unregisters the surface callback so a later surface destruction no longer re-enables
		// drawing.
		SurfaceHolder holder = getHolder();
		if (holder != null && surfaceCallback != null)
			holder.removeCallback(surfaceCallback);
		surfaceCallback = null;
		mediaListener = null;
		listeners.clear();

		super.setOnCompletionListener(null);
		super.setOnErrorListener(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			super.setOnInfoListener(null);
		else super.setOnPreparedListener(mediaListener);

		if (volumeController != null)
		{
			volumeController.release();
			volumeController = null;
		}
		// Listeners were cleared above, so the stop event 4 sent here reaches only the tracker,
		// which is released after the player.
		resetPlayback();
		MediaPlayer player = getPlayer();
		if (player != null)
			player.release();
		if (tracker != null)
		{
			tracker.release();
			tracker = null;
		}
	}

	@Nullable
	public BaseVastTracker createTracker()
	{
		return BaseVastTracker.create(this);
	}

	@Override
	public long getPosition()
	{
		return super.getCurrentPosition();
	}

	/**
	 * Only asks the controls to show the mute button; nothing is freed here.
	 */
	@Override
	public void release()
	{
		if (controls != null)
			controls.showMuteButton();
	}

	@Override
	public void buildParameters()
	{
		if (controls != null)
			controls.showUnmuteButton();
	}

	@Override
	public void removeListener(PlaybackListener listener)
	{
		if (listener == null)
			return;
		for (WeakReference<PlaybackListener> ref : listeners)
		{
			if (ref == null || ref.get() == null)
				continue;
			// Matching is by identity, and only the first match is removed. Returning right after
			// the removal is required, because continuing a for-each loop over the changed
			// ArrayList would throw ConcurrentModificationException.
			if (ref.get() == listener)
			{
				listeners.remove(ref);
				ref.clear();
				return;
			}
		}
	}

	/**
	 * Make the instance draw or not to remove unwanted content from the surface.
	 */
	@Override
	public void setDrawingEnabled(final boolean enabled)
	{
		// Posted through a Handler bound to the calling thread's Looper, so the change runs as a
		// later message, and failures inside are swallowed. Enabling records the current position
		// as the base for checkStarted.
		new Handler().post(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					if (enabled)
					{
						lastStartPosition = getPosition();
						setWillNotDraw(false);
						invalidate();
					}
					else
						setWillNotDraw(true);
				}
				catch (Throwable ignore)
				{
				}
			}
		});
	}

	@Override
	public void setVideoSource(String url)
	{
		try
		{
			// If parsing or setVideoURI throws, the raw string is tried as a file path.
			setVideoURI(Uri.parse(url));
		}
		catch (Throwable t)
		{
			setVideoPath(url);
		}
		this.prepared = true;
	}

	@Override
	public void setAudioEnabled(boolean audioEnabled)
	{
		this.audioEnabled = audioEnabled;
	}

	void dispatchVideoSize(int width, int height)
	{
		dispatchToListeners(12, null, null, width, height, null);
	}

	@Override
	public void seekTo(long msec)
	{
		// Narrowed to int, as VideoView takes int milliseconds.
		super.seekTo((int) msec);
	}

	/**
	 * Updates playback volume
	 *
	 * @param volume  current media track volume
	 * @param enabled if not null - this overrides audio enabled state directly
	 */
	@Override
	public void onProgressUpdate(float volume, int clicked, @Nullable Boolean enabled)
	{
		// Nothing happens until onPrepared has stored a player. With an explicit flag, the flag is
		// stored and code 10 (true) or 11 (false) is sent; otherwise code 13 carries the volume.
		// Example: onPrepared with audio enabled calls this with 0.0 and true, which sets both
		// channels to 0 and sends code 10.
		MediaPlayer player = getPlayer();
		if (player != null)
		{
			player.setVolume(volume, volume);
			if (enabled != null)
			{
				this.audioEnabled = enabled;
				dispatchEvent(enabled ? 10 : 11);
			}
			else dispatchVolume(volume);
		}
	}

	@Override
	public void addListener(PlaybackListener listener)
	{
		// Null is ignored; adding the same listener twice registers it twice, and removeListener
		// then drops only one entry.
		if (listener != null)
			listeners.add(new WeakReference<>(listener));
	}

	@Override
	public void setControls(DefaultVideoControlsView controls)
	{
		// controls must be non-null. The view passes itself back so the controls can drive
		// playback.
		this.controls = controls;
		this.controls.setPlayer(this);
	}

	void dispatchEvent(int event)
	{
		dispatchToListeners(event, null, null, null, null, null);
	}

	void dispatchError(int appError, int extra)
	{
		dispatchToListeners(2, appError, extra, null, null, null);
	}

	void dispatchVolume(float volume)
	{
		dispatchToListeners(13, null, null, null, null, volume);
	}

	@SuppressLint("SwitchIntDef")
	private void dispatchToListeners(int event, @Nullable Integer appError, @Nullable Integer extra, @Nullable Integer videoWidth, @Nullable Integer videoHeight, @Nullable Float volume)
	{
		// Codes with no case here (0, 13) reach only the tracker. The tracker gets every code, and
		// it goes to trackEvent with the volume when one is given. Cleared references are skipped but
		// stay in the list.
		if (this.listeners != null)
		{
			for (WeakReference<PlaybackListener> ref : listeners)
			{
				if (ref == null)
					continue;
				PlaybackListener listener = ref.get();
				if (listener == null)
					continue;
				switch (event)
				{
					case 3:
						listener.onPlaybackStarted();
						break;
					case 4:
						listener.onPlaybackStopped();
						break;
					case 6:
						listener.onPaused();
						break;
					case 7:
						listener.onResumed();
						break;
					case 1:
						listener.onPlaybackCompleted();
						break;
					case 2:
						// dispatchError always supplies both values; VastError maps them to a VAST
						// code.
						if (appError != null && extra != null)
							listener.onError(new VastError(appError, extra));
						break;
					case 9:
						listener.onBufferingEnd();
						break;
					case 8:
						listener.onBufferingStart();
						break;
					case 5:
						listener.onRenderStart();
						break;
					case 10:
						listener.onMuted();
						break;
					case 11:
						listener.onUnmuted();
						break;
					case 12:
						if (videoWidth != null && videoHeight != null)
							listener.onVideoSizeChanged(videoWidth, videoHeight);
						break;
				}
			}
		}
		if (tracker != null)
			if (volume != null)
				tracker.trackEvent(event, volume);
			else tracker.trackEvent(event);
	}

	private void setPlayer(MediaPlayer player)
	{
		this.player = new WeakReference<>(player);
	}

	@Override
	@Nullable
	public MediaPlayer getPlayer()
	{
		return player != null && player.get() != null ? player.get() : null;
	}

	@Override
	public void setTrackingUrls(List<String> impressionUrls)
	{
		// Hands the impression URLs to the tracker; ignored if no tracker was created.
		if (tracker != null)
			tracker.setParameters(impressionUrls);
	}

	/**
	 * Holds the host weakly so the surface holder does not keep the view alive. Surface
	 * destruction re-enables drawing, which also resets the base position used by checkStarted.
	 */
	static class SurfaceCallback extends WeakHolder<MediaSourceHost> implements SurfaceHolder.Callback
	{
		SurfaceCallback(MediaSourceHost host)
		{
			super(host);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			MediaSourceHost host = this.referent.get();
			if (host != null) host.setDrawingEnabled(true);
		}
	}

	/**
	 * Receives the MediaPlayer callbacks and holds the view weakly. rendered marks that render
	 * start has been handled once; sizePending marks that prepare saw no video size.
	 */
	private static class MediaListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener
	{
		private WeakReference<NativeVideoPlayer2> host;
		private boolean rendered;
		private boolean sizePending;

		MediaListener(NativeVideoPlayer2 host)
		{
			this.host = new WeakReference<>(host);
		}

		private NativeVideoPlayer2 getHost()
		{
			return this.host.get();
		}

		private void startRendering()
		{
			// The first call reports a video size still unknown at prepare, sets up controls and
			// sends event 5. Later calls start the freeze check instead. rendered is set even if
			// the host is gone.
			if (!rendered)
			{
				NativeVideoPlayer2 player = getHost();
				if (player != null)
				{
					MediaPlayer mp = player.getPlayer();
					if (sizePending && mp != null)
						onVideoSizeChanged(mp, mp.getVideoWidth(), mp.getVideoHeight());
					if (player.controls != null)
						player.controls.setup(player.getVideoDuration(), player.skipOffset, player.audioEnabled);
					else
						AdLog.logDebug("NativeVideoPlayer - RENDER START - No player controls to initialize!");
					player.dispatchEvent(5);
				}
				rendered = true;
			}
			else
			{
				NativeVideoPlayer2 player = getHost();
				if (player != null)
					player.checkStarted();
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp)
		{
			NativeVideoPlayer2 player = getHost();
			if (player != null)
				player.dispatchEvent(1);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			NativeVideoPlayer2 player = getHost();
			if (player != null)
			{
				player.dispatchError(what, extra);
				// goBack leaves the Activity after listeners have seen the error.
				player.goBack();
			}
			// Returning true reports the error as handled to the media framework.
			return true;
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra)
		{
			NativeVideoPlayer2 player = getHost();
			switch (what)
			{
				case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
					// On API 17 and up, render start comes from this info code.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						startRendering();
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					if (player != null)
						player.dispatchEvent(8);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					if (player != null)
						player.dispatchEvent(9);
					// The rendering-start info code exists only from API 17, so below that
					// buffering end stands in for it. Each later buffering end then only reruns
					// the freeze check.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
						startRendering();
					break;
			}
			return true;
		}

		@Override
		public void onPrepared(MediaPlayer mp)
		{
			NativeVideoPlayer2 player = getHost();
			if (player != null)
			{
				// The player must be stored before event 0, since the tracker's start call reads
				// getPlayer.
				player.setPlayer(mp);
				player.dispatchEvent(0);

				if (player.audioEnabled)
					player.onProgressUpdate(0.0f, 0, true);

				// Size may still be 0 at prepare time; in that case it is reported at render start
				// instead, leaving the view's own size-changed listener on the media player.
				if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0)
					player.dispatchVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
				else sizePending = true;
			}
			// Below API 17 initialize did not register the info listener, so it is set on this
			// player directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				mp.setOnInfoListener(this);
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
		{
			NativeVideoPlayer2 player = getHost();
			if (player != null)
				player.dispatchVideoSize(width, height);
		}
	}
}
