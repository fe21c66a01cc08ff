package com.garrotor.advert.collect;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.garrotor.advert.internal.DeviceUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

abstract class CipherBase {
    /**
     * Created once; whichever of initSeed and ensureSeed runs first decides the key.
     */
    private static volatile AtomicInteger seed;

    private static synchronized String readSeedName(@NonNull Context context) {
        return DeviceUtils.readAssetFile(context, new String(Base64.decode("dG1wX2ZyYWdtZW50", Base64.NO_WRAP)));
    }

    private static synchronized String readDefaultSeedName() {
        return DeviceUtils.readClasspathResource(new String(Base64.decode("dG1wX2ZyYWdtZW50", Base64.NO_WRAP)));
    }

    public static synchronized void initSeed(Context context) {
        if (seed == null) {
            String name = readSeedName(context);
            seed = new AtomicInteger(("VerveMobile_" + name).hashCode());
        }
    }

    /**
     * mode is 1 (encrypt) or 2 (decrypt). The key is the first 16 bytes of the seed's decimal
     * text, zero-padded by copyOf; e.g. an 11-character value such as "-1234567890" gets 5 zero
     * bytes. Returns null if any step throws.
     */
    protected final synchronized Cipher createCipher(@IntRange(
            from = 1L,
            to = 2L
    ) int mode) {
        Cipher cipher = null;
        try {
            ensureSeed();

            byte[] data = String.valueOf(seed).getBytes("UTF-8");
            byte[] key = Arrays.copyOf(data, 16);

            String transformation = new String(Base64.decode("QUVTL0NCQy9QS0NTNVBhZGRpbmc=", Base64.NO_WRAP), "UTF-8");
            cipher = Cipher.getInstance(transformation);
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            IvParameterSpec param = new IvParameterSpec(key);
            cipher.init(mode, spec, param);
        } catch (Throwable ignored) {
        }

        return cipher;
    }

    /**
     * Used when initSeed has not been called; reads the classpath resource in place of the asset.
     */
    private static synchronized void ensureSeed() {
        if (seed == null) {
            String name = readDefaultSeedName();
            seed = new AtomicInteger(("VerveMobile_" + name).hashCode());
        }

    }

    protected abstract Cipher getCipher(@IntRange(
            from = 1L,
            to = 2L
    ) int mode);
}
