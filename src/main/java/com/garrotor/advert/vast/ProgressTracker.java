/*
 * Reports ticks, a one-time duration mismatch and the three quartiles of a weakly held
 * PlaybackSource. The constructor registers it as that source's listener. Playback start runs the
 * first check, and from then on the inherited repeat schedules execute once per second. Pause and
 * completion stop the repeat, resume restarts it, and detach unregisters and stops everything.
 * Each quartile goes to both the QuartileListener and the source.
 */
package com.garrotor.advert.vast;

import androidx.annotation.NonNull;

import com.garrotor.advert.VerveHandler;

import java.lang.ref.WeakReference;

/**
 * Tracks playback progress to report quartiles
 */
class ProgressTracker extends VerveHandler implements PlaybackListener
{
	private long firstQuartileMs;
	private long midpointMs;
	private long thirdQuartileMs;
	private long durationMs;
	private WeakReference<PlaybackSource> source;
	private boolean firstQuartileReported;
	private boolean midpointReported;
	private boolean thirdQuartileReported;
	private QuartileListener quartileListener;
	private boolean seekDetected;

	ProgressTracker(@NonNull PlaybackSource source, long duration, @NonNull QuartileListener listener)
	{
		this.source = new WeakReference<>(source);
		this.quartileListener = listener;
		source.addListener(this);
		setDuration(duration);
	}

	private void setDuration(long duration)
	{
		// Only the first positive duration is kept. Example: 20000 gives marks at 5000, 10000 and
		// 15000, while a zero duration leaves tracking off.
		if (this.durationMs <= 0 && duration > 0)
		{
			this.durationMs = duration;
			this.firstQuartileMs = (long) (durationMs * 0.25f);
			this.midpointMs = (long) (durationMs * 0.5f);
			this.thirdQuartileMs = (long) (durationMs * 0.75f);
		}
	}

	private boolean hasDuration()
	{
		return durationMs > 0;
	}

	private void checkProgress()
	{
		if (hasDuration())
		{
			PlaybackSource source = this.source.get();
			if (source != null)
			{
				// Each check schedules the next one.
				repeatDelayed(1000);
				if (quartileListener != null)
					quartileListener.onTick();

				// Fires once, when the source's duration differs from the given one by more than
				// 1000 ms, for example 21500 against 20000.
				if (!seekDetected && source.getVideoDuration() > 0 && (source.getVideoDuration() > durationMs + 1000 || source.getVideoDuration() < durationMs - 1000))
				{
					if (quartileListener != null)
						quartileListener.onSeek();
					seekDetected = true;
				}
			}
		}
	}

	private void pauseTracking()
	{
		stopRepeat();
		if (quartileListener != null)
			quartileListener.onPause();
	}

	private void stopTimer()
	{
		stopRepeat();
	}

	private void resumeTimer()
	{
		if (hasDuration())
		{
			PlaybackSource source = this.source.get();
			if (source != null)
				repeatDelayed(1000);
		}
	}

	@Override
	public void onPlaybackStarted()
	{
		checkProgress();
	}

	@Override
	public void onPlaybackCompleted()
	{
		pauseTracking();
	}

	@Override
	public void execute()
	{
		checkProgress();
		if (hasDuration())
		{
			PlaybackSource source = this.source.get();
			if (source != null)
			{
				long position = source.getPosition();
				// Each mark needs the position inside its window, and at most one mark is reported
				// per tick. With 20000 ms, a jump from 4000 to 11000 skips the first quartile and
				// reports the midpoint; the third quartile has no upper bound.
				if (!firstQuartileReported && position >= firstQuartileMs && position < midpointMs)
				{
					if (quartileListener != null)
						quartileListener.onFirstQuartile();
					source.onFirstQuartile();
					firstQuartileReported = true;
				}
				else if (!midpointReported && position >= midpointMs && position < thirdQuartileMs)
				{
					if (quartileListener != null)
						quartileListener.onMidpoint();
					source.onMidpoint();
					midpointReported = true;
				}
				else if (!thirdQuartileReported && position >= thirdQuartileMs)
				{
					if (quartileListener != null)
						quartileListener.onThirdQuartile();
					source.onThirdQuartile();
					thirdQuartileReported = true;
				}
			}
		}
	}

	@Override
	public void onPaused()
	{
		stopTimer();
	}

	@Override
	public void onPlaybackStopped()
	{
		// do nothing
	}

	@Override
	public void onResumed()
	{
		resumeTimer();
	}

	@Override
	public void onBufferingEnd()
	{
		// do nothing
	}

	@Override
	public void onBufferingStart()
	{
		// do nothing
	}

	@Override
	public void onRenderStart()
	{
		// do nothing
	}

	@Override
	public void onError(VastError error)
	{
		// do nothing
	}

	@Override
	public void onMuted()
	{

	}

	@Override
	public void onUnmuted()
	{

	}

	@Override
	public void onVideoSizeChanged(int width, int height)
	{

	}

	void detach()
	{
		// The listener is cleared first so no further callbacks reach it.
		quartileListener = null;
		PlaybackSource source = this.source.get();
		if (source != null)
			source.removeListener(this);
		this.source.clear();
		stopRepeat();
	}

	long currentPosition()
	{
		PlaybackSource source = this.source.get();
		// Returns 0 once the source is gone.
		return source != null ? source.getPosition() : 0;
	}

	interface QuartileListener
	{
		void onTick();

		void onFirstQuartile();

		void onMidpoint();

		void onThirdQuartile();

		void onPause();

		void onSeek();
	}
}
