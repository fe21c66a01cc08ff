/*
 * Gives IntervalConfig the same one-day default, 24*60*60*1000 = 86,400,000 milliseconds.
 */
package com.garrotor.advert.config;

public class DayLimitLegacyConfig extends IntervalConfig {
    DayLimitLegacyConfig(String values) {
        super(values);
    }

    @Override
    long getDefaultInterval() {
        return 24 * 60 * 60 * 1000L;
    }
}
