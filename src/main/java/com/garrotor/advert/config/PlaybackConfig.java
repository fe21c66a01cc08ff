/*
 * Turns the mode string into an int code: off gives 0, on 1, paused 2, and a missing, empty or
 * unknown value gives -1.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

import java.util.Locale;

/**
 * modeを保持する設定クラスです。
 *
 */
public class PlaybackConfig extends BaseConfig {
    /**
     * 動作モード -1:未指定 0:オフ 1:オン 2:一時停止
     */
    private int mode;

    /**
     * PlaybackConfigオブジェクトを構築します。
     *
     * @param jsonString JSON文字列
     */
    PlaybackConfig(String jsonString) {
        super(jsonString);
    }

    @Override
    void parse(String jsonString) {
        // Starting from -1 means a missing or empty value leaves the unset code instead of keeping
        // an earlier result.
        mode = -1;
        String value = JsonHelper.getString(jsonString, "mode", false, null);
        if (!TextUtils.isEmpty(value)) {
            value = value.toLowerCase(Locale.US);
            // Matching ignores case, so Paused and PAUSED both give 2.
            if ("off".equalsIgnoreCase(value)) {
                mode = 0;
            } else if ("on".equalsIgnoreCase(value)) {
                mode = 1;
            } else if ("paused".equalsIgnoreCase(value)) {
                mode = 2;
            } else {
                mode = -1;
            }
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaybackConfig that = (PlaybackConfig)o;

        return mode == that.mode;

    }

    @Override
    public int hashCode() {
        return mode;
    }

    public int getMode() {
        return mode;
    }
}
