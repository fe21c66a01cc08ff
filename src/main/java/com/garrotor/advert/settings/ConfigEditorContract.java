package com.garrotor.advert.settings;

/**
 * Marks the editor of the Config store.
 */
public interface ConfigEditorContract {
}
