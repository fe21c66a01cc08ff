package com.garrotor.advert.config;

/**
 * Class encapsulating JSON configuration properties related to daily interval.
 * <p>
 * Expected JSON properties:
 * <dl>
 * <dt><strong>interval</strong></dt>
 * <dd>how often should this endpoint be queried?</dd>
 * </dl>
 */
public class DailyConfig extends IntervalConfig {

    DailyConfig(String config) {
        super(config);
    }

    @Override
    long getDefaultInterval() {
        // 86400000 ms = 24 × 60 × 60 × 1000, one day, used when "interval" is absent.
        return 86400000L;
    }
}
