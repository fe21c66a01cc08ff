package com.garrotor.advert.config;

public class NoExpiryConfig extends IntervalConfig {
    NoExpiryConfig(String values) {
        super(values);
    }

    /**
     * The default interval is 0 ms, unlike the one-day default of the day-limit configs.
     */
    @Override
    long getDefaultInterval() {
        return 0L;
    }
}
