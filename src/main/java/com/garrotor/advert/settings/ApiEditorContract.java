package com.garrotor.advert.settings;

/**
 * Marks the editor of the Api store.
 */
public interface ApiEditorContract {
}
