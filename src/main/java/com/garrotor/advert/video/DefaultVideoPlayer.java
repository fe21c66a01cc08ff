package com.garrotor.advert.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The player AdVideoView makes when the host gives none: a VideoView with a media controller that
 * is hidden while an ad plays.
 */
public class DefaultVideoPlayer extends VideoView implements VideoPlayer {

    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    private final List<PlayerCallback> callbacks = new ArrayList<>(1);
    private final MediaController mediaController;
    private int state = STATE_STOPPED;

    public DefaultVideoPlayer(Context context) {
        super(context);
        mediaController = new MediaController(context);
        mediaController.setAnchorView(this);
        enablePlaybackControls();
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reset so the next video starts from the beginning.
                mp.reset();
                mp.setDisplay(getHolder());
                state = STATE_STOPPED;
                for (PlayerCallback callback : new ArrayList<>(callbacks)) {
                    callback.onCompleted();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STATE_STOPPED;
                for (PlayerCallback callback : new ArrayList<>(callbacks)) {
                    callback.onError();
                }
                // Handled here, so VideoView shows no dialog of its own.
                return true;
            }
        });
    }

    @Override
    public void play() {
        start();
    }

    @Override
    public void start() {
        super.start();
        int previous = state;
        state = STATE_PLAYING;
        for (PlayerCallback callback : new ArrayList<>(callbacks)) {
            if (previous == STATE_PAUSED) {
                callback.onResume();
            } else if (previous == STATE_STOPPED) {
                callback.onPlay();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
            for (PlayerCallback callback : new ArrayList<>(callbacks)) {
                callback.onPause();
            }
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        state = STATE_STOPPED;
    }

    @Override
    public void disablePlaybackControls() {
        setMediaController(null);
    }

    @Override
    public void enablePlaybackControls() {
        setMediaController(mediaController);
    }

    @Override
    public void addPlayerCallback(PlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removePlayerCallback(PlayerCallback callback) {
        callbacks.remove(callback);
    }
}
