package com.garrotor.advert.settings;

/**
 * Writes of the Session store, implemented by SessionEditor.
 */
public interface SessionWriter {
    SessionWriter setSessionStartTimestamp(long timestamp);
    SessionWriter setSessionId(String sessionId);
}
