package com.garrotor.advert.settings;

/**
 * Marks the editor of the Diagnostics store.
 */
public interface DiagnosticsEditorContract {
}
