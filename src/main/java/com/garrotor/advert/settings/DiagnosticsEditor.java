/*
 * Stores the diagnostics endpoint under the key that DiagnosticsSettings.getDiagnosticsEndpoint
 * reads, and returns the editor for chaining.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

/**
 * A DiagnosticsStore editor.
 */
public final class DiagnosticsEditor extends ForwardingEditor implements DiagnosticsEditorContract {

    DiagnosticsEditor(@NonNull EditorSession session) {
        super(session);
    }

    public DiagnosticsEditor setDiagnosticsEndpoint(String diagnosticsEndpoint) {
        putString("Admin_AdminDiagnosticsEndpoint", diagnosticsEndpoint, true);
        return this;
    }
}
