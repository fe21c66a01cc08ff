package com.garrotor.advert.settings;

/**
 * Marks the editor of the Demographics store.
 */
public interface DemographicsEditorContract {
}
