package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

import com.garrotor.droid.foxwogx.v2.videoplayer.PlaybackListener;

/**
 * Playback state of the media on the cast receiver, reported to the listener as it changes:
 * buffering starts (onShow) and ends (onSkip), playback starts (onStarted), ends (onFinished) or
 * fails (onError), and the position moves (setPosition).
 */
class PlaybackState {
    private PlaybackListener listener;
    private boolean buffering;
    private boolean playing;
    private long position;

    void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    long getCurrentPosition() {
        return position;
    }

    void setBuffering() {
        if (!buffering) {
            buffering = true;
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    void setReady() {
        if (buffering) {
            buffering = false;
            if (listener != null) {
                listener.onSkip();
            }
        }
    }

    void setPlaying(boolean playing) {
        boolean started = playing && !this.playing;
        this.playing = playing;
        if (started && listener != null) {
            listener.onStarted();
        }
    }

    void setPosition(int position) {
        this.position = position;
        if (listener != null) {
            listener.setPosition(position);
        }
    }

    /** A load finished; while the receiver still buffers the buffering state is kept. */
    void onLoaded(boolean stillBuffering) {
        if (!stillBuffering) {
            setReady();
        }
    }

    void onCompleted() {
        playing = false;
        position = 0;
        setReady();
        if (listener != null) {
            listener.onFinished();
        }
    }

    void onError(Exception error) {
        playing = false;
        setReady();
        if (listener != null) {
            listener.onError(error.getMessage());
        }
    }

    void onCastError(CastError error) {
        playing = false;
        setReady();
        if (listener != null) {
            listener.onError(error.toString());
        }
    }

    void reset() {
        buffering = false;
        playing = false;
        position = 0;
    }
}
