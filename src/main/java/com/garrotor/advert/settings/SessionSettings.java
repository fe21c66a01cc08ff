/*
 * Reads the session start timestamp and the session id written by SessionEditor, decrypting each.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

public final class SessionSettings extends SettingsStore<SessionEditor> {
    SessionSettings(@NonNull Context context) {
        super(context, SessionEditor.class);
    }

    public long getSessionStartTimestamp() {
        return getLong("session_start_timestamp", 0L, true);
    }

    public String getSessionId() {
        // With no id stored, or one that fails to decrypt, the string "0" comes back.
        return getString("Session.Id", "0", true);
    }

    @Override
    String getPrefsFileName() {
        return "jhkdsajkl78";
    }

    @Override
    String getLegacyPrefsName() {
        return "internal_session_settings";
    }
}
