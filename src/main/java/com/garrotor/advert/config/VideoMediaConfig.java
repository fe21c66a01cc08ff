/*
 * Reads a single maximum bitrate and the list of playable media types, using the same media
 * defaults and 'all' rule as VideoBitrateConfig.
 */
package com.garrotor.advert.config;

import java.util.Arrays;
import java.util.List;

public class VideoMediaConfig extends BaseConfig {
    /**
     * Holds the same two types as the defaults in VideoBitrateConfig, but as a separate array, so
     * changing one leaves the other as it is.
     */
    private static final String[] DEFAULT_MEDIA_TYPES = new String[]{"video/mp4", "video/3gpp"};

    private int maxBitrate;

    private List<String> supportedMediaTypes;

    VideoMediaConfig(String values) {
        super(values);
    }

    @Override
    void parse(String values) {
        // Defaults to 0 with a scale argument of 1, and is narrowed from long to int.
        maxBitrate = (int)JsonHelper.getScaledLong(values, "max_bitrate", 0, 1);
        // A null list or one containing 'all' becomes the fixed-size, two-entry default list.
        supportedMediaTypes = JsonHelper.getStringList(values, "supported_media_types", true, DEFAULT_MEDIA_TYPES);
        if (supportedMediaTypes == null || supportedMediaTypes.contains("all")) {
            supportedMediaTypes = Arrays.asList(DEFAULT_MEDIA_TYPES);
        }
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || VideoMediaConfig.class != o.getClass()) return false;

        VideoMediaConfig that = (VideoMediaConfig) o;

        if (maxBitrate != that.maxBitrate) return false;
        return supportedMediaTypes != null ? supportedMediaTypes.equals(that.supportedMediaTypes) : that.supportedMediaTypes != null;
    }

    @Override
    public int hashCode() {
        int result = maxBitrate;
        result += 31 * result + (supportedMediaTypes != null ? supportedMediaTypes.hashCode() : 0);
        return result;
    }

    public List<String> getSupportedMediaTypes() {
        return supportedMediaTypes;
    }
}
