package com.garrotor.advert.settings;

/**
 * Marks the editor of the SplashAd store.
 */
public interface SplashAdEditorContract {
}
