/*
 * An EndpointConfig that supplies a fixed built-in tracking endpoint as its default endpoint and
 * false as its default enabled state; the superclass decides where these defaults are used.
 */
package com.garrotor.advert.config;

/**
 * 既定のエンドポイントを持ち、既定では無効な{@link EndpointConfig}です。
 *
 */
public class TrackingConfig extends EndpointConfig {
    /**
     * TrackingConfigオブジェクトを構築します。
     *
     * @param jsonString JSON文字列
     */
    TrackingConfig(String jsonString) {
        super(jsonString);
    }

    @Override
    protected String getDefaultEndpoint() {
        return "http://tracking.example/t";
    }

    @Override
    protected boolean getDefaultEnabled() {
        return false;
    }
}
