package com.garrotor.advert.video;

/**
 * A content video player that AdVideoView shares with the IMA ads: it plays the content and the ads
 * one after the other and reports playback through its callbacks.
 */
public interface VideoPlayer {

    /**
     * Told of the player's playback events.
     */
    interface PlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onError();

        void onCompleted();
    }

    void play();

    void pause();

    void seekTo(int milliseconds);

    int getCurrentPosition();

    int getDuration();

    void setVideoPath(String path);

    void stopPlayback();

    void disablePlaybackControls();

    void enablePlaybackControls();

    void addPlayerCallback(PlayerCallback callback);

    void removePlayerCallback(PlayerCallback callback);
}
