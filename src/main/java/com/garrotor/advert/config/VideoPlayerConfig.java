/*
 * Reads video player settings: a delay for hiding controls and a start timeout, both kept in
 * milliseconds, plus the auto_play, audio_on_start and exo_player flags. Getters return each
 * value, and equals compares all five fields.
 */
package com.garrotor.advert.config;

public class VideoPlayerConfig extends BaseConfig {

    private long hideControlsAfter;

    private long timeout;

    private boolean autoPlay;

    private boolean audioOnStart;

    private boolean exoPlayer;

    VideoPlayerConfig(String values) {
        super(values);
    }

    /**
     * hide_controls_after and timeout are given in seconds and kept in milliseconds; both default
     * to 5 * 1000 = 5,000, the same millisecond form as the 30-second default in AdServerConfig.
     */
    @Override
    void parse(String values) {
        hideControlsAfter = JsonHelper.getScaledLong(values, "hide_controls_after", 5 * 1000, 1000L);
        timeout = JsonHelper.getScaledLong(values, "timeout", 5 * 1000, 1000L);
        // auto_play defaults to true, while audio_on_start and exo_player default to false.
        autoPlay = JsonHelper.getBoolean(values, "auto_play", true);
        audioOnStart = JsonHelper.getBoolean(values, "audio_on_start", false);
        exoPlayer = JsonHelper.getBoolean(values, "exo_player", false);
    }

    /**
     * Returns the timeout in milliseconds, which is 5,000 when the key is absent.
     */
    public long getStartTimeout() {
        return timeout;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isAudioOnStart() {
        return audioOnStart;
    }

    public boolean isExoPlayerEnabled() {
        return exoPlayer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || VideoPlayerConfig.class != o.getClass()) return false;

        VideoPlayerConfig that = (VideoPlayerConfig) o;

        if (hideControlsAfter != that.hideControlsAfter) return false;
        if (timeout != that.timeout) return false;
        if (autoPlay != that.autoPlay) return false;
        if (audioOnStart != that.audioOnStart) return false;
        return exoPlayer == that.exoPlayer;
    }

    @Override
    public int hashCode() {
        // hideControlsAfter contributes only its low 32 bits through the cast, while timeout folds
        // both halves. Both agree with equals, which compares the full longs.
        int result = (int) hideControlsAfter;
        result = 31 * result + (int) (timeout ^ (timeout >>> 32));
        result = 31 * result + (autoPlay ? 1 : 0);
        result = 31 * result + (audioOnStart ? 1 : 0);
        result = 31 * result + (exoPlayer ? 1 : 0);
        return result;
    }

    /**
     * Returns hide_controls_after in milliseconds, the same stored value that equals and hashCode
     * use.
     */
    public long getAutoHideDelay() {
        return hideControlsAfter;
    }
}
