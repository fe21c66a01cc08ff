package com.garrotor.advert.config;

import android.text.TextUtils;

/**
 * Class encapsulating JSON configuration properties related to battery thresholds.
 * <p>
 * Expected JSON properties:
 * <dl>
 * <dt><strong>interval</strong></dt>
 * <dd>how often should this endpoint be queried?</dd>
 * <dt><strong>low_threshold</strong></dt>
 * <dd>determines what is considered to be low battery threshold (in percents, <strong>40</strong>% means <strong>0.4</strong>)</dd>
 * </dl>
 */
public class BatteryThresholdConfig extends IntervalConfig {

    private float lowThreshold;

    BatteryThresholdConfig(String config) {
        super(config);
    }

    @Override
    void parse(String json) {
        super.parse(json);
        String raw = JsonHelper.getString(json, "low_threshold", false, null);
        if (TextUtils.isEmpty(raw)) {
            // A missing or empty threshold behaves as 20%.
            raw = "20%";
        }
        // keep only digits and dots
        raw = raw.replaceAll("[^\\d.]", "");
        try {
            lowThreshold = Float.parseFloat(raw) / 100;
        } catch (NumberFormatException e) {
            // Reached for inputs such as "abc", which strips to an empty string, or "1.2.3".
            lowThreshold = 0.2f; // default of 20%
        }
        // Clamps the result to 0..1, so "150%" becomes 1.
        if (lowThreshold < 0) {
            lowThreshold = 0;
        }
        if (lowThreshold > 1) {
            lowThreshold = 1;
        }
    }

    /**
     * @return battery lower threshold
     */
    public float getLowBatteryThreshold() {
        return lowThreshold;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || BatteryThresholdConfig.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BatteryThresholdConfig that = (BatteryThresholdConfig)o;

        if (Float.compare(that.lowThreshold, lowThreshold) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (lowThreshold != +0.0f ? Float.floatToIntBits(lowThreshold) : 0);
        return result;
    }

    @Override
    long getDefaultInterval() {
        // 3600000 ms is one hour.
        return 3600000L;
    }
}
