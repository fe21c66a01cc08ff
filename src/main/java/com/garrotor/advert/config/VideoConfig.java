/*
 * Reads one boolean, video_interstitial, defaulting to false, exposes it through isSupported, and
 * uses it alone in equals and hashCode.
 */
package com.garrotor.advert.config;

/**
 * SDKの動画広告に関する設定セクションを保持するモデルです。
 *
 */
public class VideoConfig extends BaseConfig {
    /**
     * video_interstitialの設定値
     */
    private boolean videoInterstitial;

    /**
     * VideoConfigオブジェクトを構築します。
     *
     * @param jsonString JSON文字列
     */
    VideoConfig(String jsonString) {
        super(jsonString);
    }

    @Override
    void parse(String jsonString) {
        videoInterstitial = JsonHelper.getBoolean(jsonString, "video_interstitial", false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoConfig that = (VideoConfig)o;

        return videoInterstitial == that.videoInterstitial;

    }

    @Override
    public int hashCode() {
        // The hash is 1 for true and 0 for false, consistent with equals comparing only this flag.
        return (videoInterstitial ? 1 : 0);
    }

    /**
     * video_interstitialの設定値を返します。
     *
     * @return 有効な場合は{@code true}、そうではない場合は{@code false}
     */
    public boolean isSupported() {
        return videoInterstitial;
    }
}
