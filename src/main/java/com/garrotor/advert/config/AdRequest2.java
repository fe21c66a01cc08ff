package com.garrotor.advert.config;

import android.text.TextUtils;

import com.garrotor.advert.VerveJob;

/**
 * 設定とトークンなどの付随情報を保持するクラスです。
 *
 */
public class AdRequest2 implements VerveJob.JobError, VerveJob.JobResult {
    private String token;
    private int priority = -1;
    private int attempts = -1;
    private String label;
    private String host;
    private AdConfig config;

    /**
     * 保持している設定を返します。未設定の場合はnullが返ります。
     */
    public AdConfig getConfig() {
        return config;
    }

    /**
     * トークンを返します。未設定の場合はnullが返ります。
     */
    String getToken() {
        return token;
    }

    /**
     * ホストを返します。
     */
    public String getHost() {
        return host;
    }

    /**
     * 試行回数を返します。未設定の場合は-1です。
     */
    public int getAttempts() {
        return attempts;
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    /**
     * 設定を保持します。
     * @param configJson 設定モデル
     */
    public void setConfig(AdConfig configJson) {
        config = configJson;
    }

    /**
     * トークンを設定します。
     */
    public void setToken(String s) {
        token = s;
    }

    /**
     * ラベルを設定します。
     * @param label ラベル
     */
    void setLabel(String label) {
        this.label = label;
    }

    /**
     * ホストを設定します。
     */
    public void setHost(String s) {
        host = s;
    }

    /**
     * 試行回数を設定します。
     */
    void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    /**
     * 優先度を設定します。
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
}
