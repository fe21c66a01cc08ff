/*
 * An IntervalConfig whose getDefaultInterval returns 24 hours, 24 * 60 * 60 * 1000 = 86,400,000
 * milliseconds.
 */
package com.garrotor.advert.config;

/**
 * 既定の間隔を24時間とする{@link IntervalConfig}です。
 *
 */
public class RefreshConfig extends IntervalConfig {
    /**
     * RefreshConfigオブジェクトを構築します。
     *
     * @param jsonString JSON文字列
     */
    RefreshConfig(String jsonString) {
        super(jsonString);
    }

    @Override
    long getDefaultInterval() {
        // 24時間
        return 24 * 60 * 60 * 1000;
    }
}
