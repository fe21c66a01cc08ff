/*
 * Carries the outcome of a config job: the built AdConfig, the raw response JSON, an error
 * message, and numeric result and status codes, each written through a setter. It acts as both the
 * job's error type and its result type, so one object can hold a config and an error at once.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

import com.garrotor.advert.VerveJob;

/**
 * 設定とエラーメッセージなどの付随情報を保持するクラスです。
 *
 */
public class AdRequest2 implements VerveJob.JobError, VerveJob.JobResult {
    private String errorMessage;
    /**
     * -1 marks a code that has not been set yet.
     */
    private int resultCode = -1;
    private int statusCode = -1;
    private String statusMessage;
    private String responseJson;
    private AdConfig config;

    /**
     * 保持している設定を返します。未設定の場合はnullが返ります。
     */
    public AdConfig getConfig() {
        return config;
    }

    /**
     * エラーメッセージを返します。未設定の場合はnullが返ります。
     */
    String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 応答のJSON文字列を返します。
     */
    public String getResponseJson() {
        return responseJson;
    }

    /**
     * ステータスコードを返します。未設定の場合は-1です。
     */
    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasErrorMessage() {
        // True only for a non-null, non-empty message; an empty string counts as no error.
        return !TextUtils.isEmpty(errorMessage);
    }

    /**
     * 設定を保持します。
     * @param config 設定モデル
     */
    public void setConfig(AdConfig config) {
        this.config = config;
    }

    /**
     * エラーメッセージを設定します。
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * ステータスメッセージを設定します。
     * @param statusMessage ステータスメッセージ
     */
    void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * 応答のJSON文字列を設定します。
     */
    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    /**
     * ステータスコードを設定します。
     */
    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * 結果コードを設定します。
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
