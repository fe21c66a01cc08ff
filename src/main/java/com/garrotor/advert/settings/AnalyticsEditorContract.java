package com.garrotor.advert.settings;

/**
 * Marks the editor of the Analytics store.
 */
public interface AnalyticsEditorContract {
}
