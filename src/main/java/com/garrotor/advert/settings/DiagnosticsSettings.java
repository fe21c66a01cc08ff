/*
 * Exposes the stored diagnostics endpoint, which reads as null until DiagnosticsEditor has written
 * one.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Diagnostics Settings.
 */
public final class DiagnosticsSettings extends SettingsStore<DiagnosticsEditor> {

    DiagnosticsSettings(@NonNull Context context) {
        super(context, DiagnosticsEditor.class);
    }

    /**
     * Gets the current diagnostics URL.
     */
    @Nullable
    public String getDiagnosticsEndpoint() {
        return getString("Admin_AdminDiagnosticsEndpoint", null, true);
    }

    @Override
    String getPrefsFileName() {
        return "nmcvnm908";
    }

    /**
     * SettingsStore.migrateEntries compares this name with "PayloadManager.Settings". "Admin" does
     * not match, so migration for this store goes straight to copyEntries.
     */
    @Override
    String getLegacyPrefsName() {
        return "Admin";
    }
}
