/*
 * Resolves the SDK's current AdConfig by calling the entry class's private static method or8sd
 * through reflection, and falls back to ConfigLoader2's default config when that fails.
 */
package com.garrotor.advert.config;

import android.content.Context;

import com.garrotor.advert.VerveAdSDK;

import java.lang.reflect.Method;

/**
 * コンフィグを取得するユーティリティ
 */
public abstract class ConfigLoader {

    /**
     * 指定されたcontextでVerveAdSDKからAdConfigを取得して返します。
     * 取得できない場合は{@link ConfigLoader2}の設定を返します。
     * @param context 現在のcontext
     * @return AdConfig
     */
    protected static AdConfig resolveConfig(Context context) {
        AdConfig result;
        try {
            // Any exception during lookup or invocation, including one thrown inside the method,
            // leads to the fallback; a null returned by the call is passed on unchanged.
            Method method = VerveAdSDK.class.getDeclaredMethod("or8sd", Context.class);
            method.setAccessible(true);
            result = (AdConfig) method.invoke(null, context);
        } catch (Exception ignored) {
            ConfigLoader2 loader = new ConfigLoader2();
            result = loader.loadDefaultConfig();
        }
        return result;
    }
}
