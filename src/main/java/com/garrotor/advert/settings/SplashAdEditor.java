/*
 * Stores the last splash ad time and the paused flag under the keys SplashAdSettings2 reads, where
 * they default to 0 and false when unset.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

/**
 * Editor implementation for SplashAdSettings
 */
public class SplashAdEditor extends ForwardingEditor implements SplashAdEditorContract {

    SplashAdEditor(@NonNull EditorSession session) {
        super(session);
    }

    public SplashAdEditor setLastShownTime(long time) {
        putLong("splashad_last", time, true);
        return this;
    }

    public SplashAdEditor setPaused(boolean pausedForSplashAd) {
        putBoolean("SplashAdActivity.PausedForSplashAd", pausedForSplashAd, true);
        return this;
    }
}
