package com.garrotor.advert.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.diagnostics.ReportUploader;

import javax.crypto.Cipher;

/**
 * Hands out an encrypting cipher to report uploaders only; any other subclass gets null.
 */
public class CipherProvider extends CipherFactory {

    /**
     * Final, so no subclass can replace the instanceof check. The check looks at the runtime class
     * of this object.
     */
    @Override
    protected final synchronized Cipher createCipher(@NonNull Context context, @Nullable String key) {
        return this instanceof ReportUploader ? createCipher(context, key, Cipher.ENCRYPT_MODE) : null;
    }
}
