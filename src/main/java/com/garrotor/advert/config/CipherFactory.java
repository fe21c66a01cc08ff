/*
 * Builds a javax.crypto Cipher whose key and IV are derived at run time instead of stored. The key
 * comes from hashing the default locale's country and a padded version string, so it changes with
 * the device's country setting and encryption and decryption must run under the same setting. The
 * IV comes from hashing the package name and a caller-supplied variant. Subclasses provide the
 * two-argument createCipher, while the final three-argument overload does the shared work and
 * reports failure by returning null.
 */
package com.garrotor.advert.config;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.internal.DeviceUtils;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化・復号に用いる{@link javax.crypto.Cipher}を生成するクラスです。
 */
abstract class CipherFactory {

    /**
     * Byte length of both key and IV, 16 bytes, which is an AES-128 key size and the AES block
     * size.
     */
    private static final int KEY_VECTOR_LENGTH = 16;

    /**
     * Abstract two-argument form left to subclasses; the final overload below additionally takes
     * the Cipher mode.
     */
    protected abstract Cipher createCipher(@NonNull Context context, @Nullable String variant);

    /**
     * 指定されたコンテキストや変化種類などのパラメータに基づいてCipherを生成し初期化します。
     * @param context コンテキスト
     * @param variant IVの生成に用いる値。{@code null}の場合は空文字列として扱う
     * @param mode Cipherのモード
     * @return 初期化されたCipher。生成できない場合は{@code null}
     */
    final synchronized Cipher createCipher(@NonNull Context context, @Nullable String variant, @IntRange(from = Cipher.ENCRYPT_MODE, to = Cipher.DECRYPT_MODE) int mode) {
        // The method is synchronized on this factory, so concurrent calls through one instance run
        // one at a time, and each call obtains its own Cipher. The transformation name is decoded
        // as UTF-8 from a Base64 constant, and the key is wrapped as an AES SecretKeySpec together
        // with an IvParameterSpec.
        Cipher result = null;
        try {
            // Cipherの取得
            result = Cipher.getInstance(new String(Base64.decode("QUVTL0NCQy9QS0NTNVBhZGRpbmc=", Base64.NO_WRAP), "UTF-8"));
            // 国コードとSDKバージョンから鍵用の文字列を生成
            String verveKey = buildVerveKey();
            // パッケージ名と指定値からIV用の文字列を生成
            String packageKey = derivePackageKey(context, variant == null ? "" : variant);
            // それぞれ最大16バイトまでを使用する
            byte[] keyArray = new byte[KEY_VECTOR_LENGTH];
            byte[] vector = new byte[KEY_VECTOR_LENGTH];
            // Copies at most 16 UTF-8 bytes: a 20-byte string keeps its first 16, while a 10-byte
            // string fills 10 and leaves the last 6 bytes as zeros from the new array.
            int keyLength = verveKey.getBytes("UTF-8").length > keyArray.length ? keyArray.length : verveKey.getBytes("UTF-8").length;
            int vecLength = packageKey.getBytes("UTF-8").length > vector.length ? vector.length : packageKey.getBytes("UTF-8").length;
            System.arraycopy(verveKey.getBytes("UTF-8"), 0, keyArray, 0, keyLength);
            System.arraycopy(packageKey.getBytes("UTF-8"), 0, vector, 0, vecLength);
            // AES鍵とIVで初期化
            result.init(mode, new SecretKeySpec(keyArray, "AES"), new IvParameterSpec(vector));
        } catch (Throwable ignore) {
            // 握りつぶし
        }
        // null when getInstance fails; every Throwable, errors included, is caught above.
        return result;
    }

    /**
     * パッケージ名と指定値からIV用の文字列を生成する。
     * @param context コンテキスト（パッケージ名取得に使用）
     * @param mvalue パッケージ名に連結する値
     * @return IVの元値となるString
     * @throws Exception ハッシュ計算に失敗した場合
     */
    final String derivePackageKey(Context context, @NonNull String mvalue) throws Exception {
        // The IV source is the package name, a hyphen and the variant, so variant a in package p
        // hashes p-a, and a null variant, already turned into the empty string, hashes p-.
        return DeviceUtils.hashSha256Hex(context.getPackageName() + "-" + mvalue, KEY_VECTOR_LENGTH);
    }

    /**
     * 国コードとSDKバージョンから暗号鍵用の文字列を生成する。
     * @return 暗号鍵の元値となるString
     * @throws Exception ハッシュ計算に失敗した場合
     */
    final String buildVerveKey() throws Exception {
        // 大文字化はロケールに依存しないようUS固定
        return DeviceUtils.hashSha256Hex(("VERVE-" + Locale.getDefault().getCountry() + "-" + padVersion("3.8.1") + "-AND").toUpperCase(Locale.US), KEY_VECTOR_LENGTH);
    }

    /**
     * バージョン文字列(x.x.x)に対して1桁の値を0パディングして2桁にし、連結した文字列を返します。
     * @param version x.x.xバージョン文字列
     * @return 0パディングされたバージョンを単純連結した文字列
     */
    final String padVersion(@NonNull String version) {
        // Example: 3.8.1 splits into 3, 8 and 1, each one character long, giving 030801; a
        // two-digit part such as 12 is kept unchanged, and longer parts are not shortened.
        StringBuilder result = new StringBuilder();
        for (String entry : version.split("\\.")) {
            if (entry.length() == 1) {
                result.append("0");
            }
            result.append(entry);
        }
        return result.toString();
    }
}
