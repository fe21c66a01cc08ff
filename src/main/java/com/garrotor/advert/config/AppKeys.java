/*
 * Plain holder for two public string fields, an app id and an API key.
 */
package com.garrotor.advert.config;

/**
 * 2つの文字列値を保持するシンプルなモデルです。
 *
 */
public class AppKeys {
    public String appId;
    public String apiKey;
}
