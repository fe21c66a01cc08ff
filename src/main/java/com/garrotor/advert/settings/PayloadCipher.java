/*
 * Turns settings strings into Base64 ciphertext and back. Each direction's Cipher is built lazily
 * through the inherited getCipher and then reused. Both public methods are synchronized on the
 * instance, so the stateful Cipher objects are never used by two threads at once. Any failure,
 * including one thrown while building the cipher, yields null instead of an exception.
 */
package com.garrotor.advert.settings;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.collect.CipherProvider;

import javax.crypto.Cipher;

/**
 * Handles cryptography for the settings file
 */
public final class PayloadCipher extends CipherProvider {

    private Cipher decryptCipher;
    private Cipher encryptCipher;

    /**
     * Base64 and encrypt a string
     */
    @Nullable
    synchronized String encrypt(@NonNull String input) {
        String result = null;
        try {
            // Input is encoded as UTF-8 before encryption. The ciphertext is Base64 encoded with
            // NO_WRAP so it comes out as one line, and decrypt decodes it with the same flag.
            final byte[] bytes = getEncryptCipher().doFinal(input.getBytes("UTF-8"));
            result = new String(Base64.encode(bytes, Base64.NO_WRAP), "UTF-8");
        } catch (Throwable e) {
            // encryption failed; return null
        }
        return result;
    }

    /**
     * Decrypt and base64-decode a string
     */
    @Nullable
    synchronized String decrypt(@Nullable String input) {
        String result = null;
        // A null input returns null without building or touching the cipher.
        if (input != null) {
            try {
                final Cipher cipher = getDecryptCipher();

                byte[] bytes = Base64.decode(input, Base64.NO_WRAP);

                result = new String(cipher.doFinal(bytes), "UTF-8");
            } catch (Throwable e) {
                // decryption failed; return null
            }
        }
        return result;
    }

    private synchronized Cipher getEncryptCipher() {
        if (encryptCipher == null) {
            encryptCipher = getCipher(Cipher.ENCRYPT_MODE);
        }
        return encryptCipher;
    }

    private synchronized Cipher getDecryptCipher() {
        if (decryptCipher == null) {
            decryptCipher = getCipher(Cipher.DECRYPT_MODE);
        }
        return decryptCipher;
    }
}
