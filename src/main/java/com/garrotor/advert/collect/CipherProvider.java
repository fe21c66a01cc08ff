package com.garrotor.advert.collect;

import android.content.Context;

import androidx.annotation.IntRange;

import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.settings.PayloadCipher;

import javax.crypto.Cipher;

/**
 * Base class to encrypt and decrypt data; ciphers are only handed out to known subclasses
 */

public abstract class CipherProvider extends CipherBase {

    @Override
    protected final synchronized Cipher getCipher(@IntRange(from = 1L, to = 2L) int mode) {
        Cipher cipher = null;
        if (this instanceof PayloadItem || this instanceof ConfigLoader2 || this instanceof DataUploader || this instanceof PayloadCipher) {
            cipher = createCipher(mode);
        }
        return cipher;
    }

    /**
     * Initialize encryption seeds with the application context.
     * @param context Application context
     */
    public static void initSeed(Context context) {
        CipherBase.initSeed(context);
    }
}
