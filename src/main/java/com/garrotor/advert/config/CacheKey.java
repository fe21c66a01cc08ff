/*
 * Value object for a config response status, an int code plus a message, with equals and hashCode
 * over both so AdConfig compares statuses by content.
 */
package com.garrotor.advert.config;

/**
 * 設定応答のステータス（コードとメッセージ）を表すクラスです。
 *
 */
public class CacheKey {

    String message;
    int code;

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        CacheKey status = (CacheKey)obj;

        if (code != status.code) return false;
        return message != null ? message.equals(status.message) : status.message == null;
    }

    @Override
    public int hashCode() {
        int result = code;
        // A null message adds 0.
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
