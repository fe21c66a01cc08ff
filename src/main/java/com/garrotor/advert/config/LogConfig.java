/*
 * Maps the level string of the log section to an android.util.Log priority, comparing
 * case-insensitively and falling back to INFO.
 */
package com.garrotor.advert.config;

import android.util.Log;

/**
 * BaseConfigの追加属性としてのログレベルを定義するクラスです。
 *
 */
public class LogConfig extends BaseConfig {
    /**
     * ログレベル<br />
     * android.util.Log準拠
     * @see android.util.Log
     */
    private int level;

    /**
     * LogConfigオブジェクトを構築します。
     *
     * @param jsonString JSON文字列
     */
    LogConfig(String jsonString) {
        super(jsonString);
    }

    @Override
    void parse(String jsonString) {
        // Only info, warning and error are recognized; a missing key, null, or any other text such
        // as debug or warn gives Log.INFO, so level is always INFO, WARN or ERROR after parsing.
        String logLevel = JsonHelper.getString(jsonString, "level", false, null);
        if ("info".equalsIgnoreCase(logLevel)) {
            level = Log.INFO;
        } else if ("warning".equalsIgnoreCase(logLevel)) {
            level = Log.WARN;
        } else if ("error".equalsIgnoreCase(logLevel)) {
            level = Log.ERROR;
        } else {
            // デフォルトはinfo
            level = Log.INFO;
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogConfig logConfig = (LogConfig)o;

        return level == logConfig.level;

    }

    @Override
    public int hashCode() {
        // The level constant itself serves as the hash, matching equals, which compares level
        // alone.
        return level;
    }

    public int getLevel() {
        return level;
    }
}
