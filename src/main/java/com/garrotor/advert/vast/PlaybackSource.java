package com.garrotor.advert.vast;

/**
 * A video player as the ad presenter, the progress tracker and VideoAdView drive it.
 */
interface PlaybackSource extends BaseVastTracker.PlaybackControl {
    void addListener(PlaybackListener listener);

    void removeListener(PlaybackListener listener);

    void setVideoSource(String url);

    void setControls(DefaultVideoControlsView controls);

    /** Muted while set; the player's mute state follows its volume control once it has one. */
    void setAudioEnabled(boolean audioEnabled);

    void startPlayback();

    void pausePlayback();

    void resetPlayback();

    void seekTo(long position);

    boolean isPlaying();

    long getVideoDuration();

    void onFirstQuartile();

    void onMidpoint();

    void onThirdQuartile();
}
