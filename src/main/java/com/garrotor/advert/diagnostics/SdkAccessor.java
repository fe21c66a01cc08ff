/*
 * Reaches two private static methods of the SDK entry class through reflection, al33zq for a
 * StorageProvider and or8sd for the AdConfig, and turns any failure into a fallback: null for the
 * storage provider and ConfigLoader2's default config for the config.
 */
package com.garrotor.advert.diagnostics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.settings.StorageProvider;

import java.lang.reflect.Method;

/**
 * VerveAdSDKの非公開メソッドにリフレクションでアクセスするクラス
 */
public class SdkAccessor {

    /**
     * 指定されたコンテキストでStorageProviderを取得する。
     *
     * @param context コンテキスト（{@code null} 可）
     * @return StorageProvider。利用できない場合は {@code null}
     */
    @Nullable
    public static StorageProvider loadStorageProvider(@Nullable Context context) {
        StorageProvider result = null;
        // A null context skips the reflective call and yields null, as does any exception during
        // lookup, access or invocation.
        if (context != null) {
            try {
                Method method = VerveAdSDK.class.getDeclaredMethod("al33zq", Context.class);
                method.setAccessible(true);
                result = (StorageProvider) method.invoke(null, context);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * SDKの設定値を取得する。<br />
     * 取得できない場合は{@link ConfigLoader2}の設定値を返します。
     *
     * @return 設定値
     */
    @NonNull
    public static AdConfig loadDefaultConfig() {
        try {
            Method method = VerveAdSDK.class.getDeclaredMethod("or8sd", Context.class);
            method.setAccessible(true);
            // Uses the context from DeviceUtils.getSdkContext instead of one from the caller, and
            // falls through to the default config only when the reflective call throws.
            return (AdConfig) method.invoke(null, DeviceUtils.getSdkContext());
        } catch (Exception ignored) {
        }
        ConfigLoader2 loader = new ConfigLoader2();
        return loader.loadDefaultConfig();
    }
}
