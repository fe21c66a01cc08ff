package com.garrotor.advert.settings;

/**
 * Marks the editor of the Support store.
 */
public interface SupportEditorContract {
}
