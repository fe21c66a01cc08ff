package com.garrotor.advert.collect;

import org.json.JSONObject;

/**
 * The superclass for a record which reports data relating to a session.
 */
public abstract class BaseRecord {

    long sessionId;
    String timestamp;

    BaseRecord(long sessionId) {
        this.sessionId = sessionId;
        // Example: 12,345,678 ms becomes "12345".
        this.timestamp = String.valueOf(System.currentTimeMillis() / 1000L); // Get time in seconds
    }

    JSONObject toJson() throws Exception {
        JSONObject json = buildJson();
        // These are put after buildJson, so they override any keys of the same name that a
        // subclass wrote.
        json.put("sessionID", String.valueOf(sessionId));
        json.put("timestamp", timestamp);
        return json;
    }

    abstract JSONObject buildJson() throws Exception;
}
