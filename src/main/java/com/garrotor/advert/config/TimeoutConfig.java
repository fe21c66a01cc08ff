/*
 * A LocationConfig whose default foreground interval is 7 minutes, 7 * 60 * 1000 = 420,000
 * milliseconds.
 */
package com.garrotor.advert.config;

/**
 * 既定値を7分とする{@link LocationConfig}です。
 *
 */
public class TimeoutConfig extends LocationConfig {
    /**
     * TimeoutConfigオブジェクトを構築します。
     *
     * @param jsonString JSON文字列
     */
    TimeoutConfig(String jsonString) {
        super(jsonString);
    }

    @Override
    int getDefaultForegroundInterval() {
        // 7分間
        return 7 * 60 * 1000;
    }

}
