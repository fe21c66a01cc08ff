/*
 * Stores the session start timestamp and the session id, each encrypted, under the keys that
 * SessionSettings reads back.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public class SessionEditor extends ForwardingEditor implements SessionWriter{
    SessionEditor(@NonNull EditorSession editor) {
        super(editor);
    }

    @Override
    public SessionEditor setSessionStartTimestamp(long timestamp) {
        // The timestamp is written as its decimal string.
        putLong("session_start_timestamp", timestamp, true);
        return this;
    }

    @Override
    public SessionEditor setSessionId(String sessionId) {
        putString("Session.Id", sessionId, true);
        return this;
    }
}
