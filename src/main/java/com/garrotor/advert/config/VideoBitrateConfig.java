/*
 * Holds maximum video bitrates for five network classes plus the media types that may be played,
 * all read from the config JSON with built-in fallbacks. Getters expose each value, and equals and
 * hashCode combine them.
 */
package com.garrotor.advert.config;

import java.util.Arrays;
import java.util.List;

public class VideoBitrateConfig extends BaseConfig {
    private static final String[] DEFAULT_MEDIA_TYPES = new String[]{"video/mp4", "video/3gpp"};

    private int maxBitrateSlow2g;

    private int maxBitrate2g;

    private int maxBitrateSlow3g;

    private int maxBitrate3g;

    private int maxBitrate4g;

    private List<String> supportedMediaTypes;

    VideoBitrateConfig(String values) {
        super(values);
    }

    @Override
    void parse(String values) {
        // A null result or any 'all' entry resets the list to the two defaults through
        // Arrays.asList. That returns a fixed-size view, so add or remove on it throws
        // UnsupportedOperationException.
        supportedMediaTypes = JsonHelper.getStringList(values, "supported_media_types", true, DEFAULT_MEDIA_TYPES);
        if (supportedMediaTypes == null || supportedMediaTypes.contains("all")) {
            supportedMediaTypes = Arrays.asList(DEFAULT_MEDIA_TYPES);
        }

        // Each bitrate passes a scale argument of 1 and is narrowed from long to int. The defaults
        // rise from 80 through 300, 400 and 5,000 to 50,000 as the classes get faster.
        maxBitrateSlow2g = (int)JsonHelper.getScaledLong(values, "max_bitrate_slow_2g", 80, 1);
        maxBitrate2g = (int)JsonHelper.getScaledLong(values, "max_bitrate_2g", 300, 1);
        maxBitrateSlow3g = (int)JsonHelper.getScaledLong(values, "max_bitrate_slow_3g", 400, 1);
        maxBitrate3g = (int)JsonHelper.getScaledLong(values, "max_bitrate_3g", 5 * 1000, 1);
        maxBitrate4g = (int)JsonHelper.getScaledLong(values, "max_bitrate_4g", 50 * 1000, 1);
    }

    public int getMaxBitrateSlow2g() {
        return maxBitrateSlow2g;
    }

    public int getMaxBitrate2g() {
        return maxBitrate2g;
    }

    public int getMaxBitrateSlow3g() {
        return maxBitrateSlow3g;
    }

    public int getMaxBitrate3g() {
        return maxBitrate3g;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || VideoBitrateConfig.class != obj.getClass()) return false;

        VideoBitrateConfig that = (VideoBitrateConfig) obj;

        if (maxBitrateSlow2g != that.maxBitrateSlow2g) return false;
        if (maxBitrate2g != that.maxBitrate2g) return false;
        if (maxBitrateSlow3g != that.maxBitrateSlow3g) return false;
        if (maxBitrate3g != that.maxBitrate3g) return false;
        if (maxBitrate4g != that.maxBitrate4g) return false;
        if (supportedMediaTypes != null ? !supportedMediaTypes.equals(that.supportedMediaTypes) : that.supportedMediaTypes == null)
            return false;

        return true;
    }

    public int getMaxBitrate4g() {
        return maxBitrate4g;
    }

    @Override
    public int hashCode() {
        // Combines the five bitrates and the media list with the usual multiplier of 31, and a
        // null list counts as 0.
        int result = maxBitrateSlow2g;
        result = 31 * result + maxBitrate2g;
        result = 31 * result + maxBitrateSlow3g;
        result = 31 * result + maxBitrate3g;
        result = 31 * result + maxBitrate4g;
        result = 31 * result + (supportedMediaTypes != null ? supportedMediaTypes.hashCode() : 0);
        return result;
    }

    public List<String> getSupportedMediaTypes() {
        return supportedMediaTypes;
    }
}
