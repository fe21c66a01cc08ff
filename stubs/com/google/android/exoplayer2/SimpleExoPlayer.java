// Stand-in for ExoPlayer 2.10 (the code uses its 2.10 API, which no served version holds), a plain
// renderer stand-in: it does not decode; a prepared source becomes ready and its position follows the clock.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TrackSelector trackSelector;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long basePosition;
    private long startedAt = -1;
    private float volume = 1f;
    private SurfaceView surfaceView;
    private MediaSource source;
    private boolean released;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** Loads the source: buffering now, ready on the next turn of the main looper. */
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        source = mediaSource;
        basePosition = 0;
        startedAt = -1;
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || source == null) {
                    return;
                }
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(false);
                }
                setState(STATE_READY);
                updateClock();
            }
        });
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void updateClock() {
        boolean running = playWhenReady && state == STATE_READY;
        if (running && startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
        } else if (!running && startedAt >= 0) {
            basePosition += SystemClock.uptimeMillis() - startedAt;
            startedAt = -1;
        }
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        updateClock();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        basePosition = Math.max(0, positionMs);
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis();
        }
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    @Override
    public long getCurrentPosition() {
        return startedAt >= 0 ? basePosition + SystemClock.uptimeMillis() - startedAt : basePosition;
    }

    /** The stand-in reads no media, so the duration is never known. */
    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    @Override
    public void stop() {
        updateClock();
        source = null;
        startedAt = -1;
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        released = true;
        source = null;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
