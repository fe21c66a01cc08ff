package com.garrotor.advert.vast;

/**
 * Told of the playback events of a video player.
 */
interface PlaybackListener {
    void onPlaybackStarted();

    void onPlaybackStopped();

    void onPlaybackCompleted();

    void onRenderStart();

    void onPaused();

    void onResumed();

    void onBufferingStart();

    void onBufferingEnd();

    void onMuted();

    void onUnmuted();

    void onVideoSizeChanged(int width, int height);

    void onError(VastError error);
}
