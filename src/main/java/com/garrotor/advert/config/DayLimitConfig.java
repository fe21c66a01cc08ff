/*
 * Gives IntervalConfig a one-day default: 24*60*60*1000 = 86,400,000 ms.
 */
package com.garrotor.advert.config;

public class DayLimitConfig extends IntervalConfig {
    DayLimitConfig(String values) {
        super(values);
    }

    @Override
    long getDefaultInterval() {
        return 24 * 60 * 60 * 1000L;
    }
}
