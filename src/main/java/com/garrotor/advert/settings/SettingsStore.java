/*
 * Base for these settings stores; it adds a migration step to the inherited preference store. When
 * a store's legacy name is "PayloadManager.Settings", ten payload settings files are emptied
 * before its entries are copied; any other store only copies. Subclasses supply getPrefsFileName
 * and getLegacyPrefsName.
 */
package com.garrotor.advert.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Base class for SettingsStores.
 */
abstract class SettingsStore<T extends ForwardingEditor> extends PreferenceStore<T> {

    /**
     * C'tor
     */
    SettingsStore(@NonNull Context context, Class<? extends T> klass) {
        super(context, klass);
    }

    @Override
    protected void migrateEntries(@NonNull Context context, @NonNull SharedPreferences prefs, @NonNull SharedPreferences.Editor editor) {
        // Clearing comes first, so copyEntries runs only after the payload files have been
        // emptied.
        if (getLegacyPrefsName().equals("PayloadManager.Settings")) {
            // Clear the payload settings files before copying.
            clearPayloadSettingsFiles(context);
            copyEntries(context, prefs, editor);
        } else {
            copyEntries(context, prefs, editor);
        }
    }

    /**
     * Clears out any payload settings files that hold entries.
     */
    @Override
    protected void clearPayloadSettingsFiles(@NonNull Context context) {

        // Each file name comes from this pattern; for example, "battery" gives
        // "payload_battery_settings".
        String fileNameFormat = "payload_%s_settings";

        clearPrefsFile(context, String.format(fileNameFormat, "applicationDetails"));
        clearPrefsFile(context, String.format(fileNameFormat, "battery"));
        clearPrefsFile(context, String.format(fileNameFormat, "demographics"));
        clearPrefsFile(context, String.format(fileNameFormat, "device"));
        clearPrefsFile(context, String.format(fileNameFormat, "heading"));
        clearPrefsFile(context, String.format(fileNameFormat, "integrationDetails"));
        clearPrefsFile(context, String.format(fileNameFormat, "location"));
        clearPrefsFile(context, String.format(fileNameFormat, "processes"));
        clearPrefsFile(context, String.format(fileNameFormat, "sessions"));
        clearPrefsFile(context, String.format(fileNameFormat, "settings"));
    }

    private void clearPrefsFile(@NonNull Context context, String prefsFileName) {
        SharedPreferences tempPrefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // Files that are already empty are left unedited, which skips a needless write. apply
        // commits the clear asynchronously.
        if (!tempPrefs.getAll().isEmpty()) {
            tempPrefs.edit().clear().apply();
        }
    }
}
