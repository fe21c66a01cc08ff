package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * SplashAd settings
 */
public final class SplashAdSettings2 extends SettingsStore<SplashAdEditor> {

    SplashAdSettings2(@NonNull Context context) {
        super(context, SplashAdEditor.class);
    }

    /**
     * Gets the time we last showed a splash ad.
     */
    public long getLastShownTime() {
        // 0 means no splash ad time has been stored.
        return getLong("splashad_last", 0L, true);
    }

    /**
     * Checks if we are supposed to be paused for splash ads.
     */
    public boolean isPaused() {
        return getBoolean("SplashAdActivity.PausedForSplashAd", false, true);
    }

    @Override
    String getPrefsFileName() {
        // This value names the store's file and must stay stable, or entries written earlier are
        // no longer found.
        return "yuiweggfasdf";
    }

    @Override
    String getLegacyPrefsName() {
        return "SplashAd";
    }
}
