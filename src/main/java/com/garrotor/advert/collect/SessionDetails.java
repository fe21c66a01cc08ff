package com.garrotor.advert.collect;

import org.json.JSONObject;

/**
 * Model the properties of a user session's duration.
 */
class SessionDetails extends BaseRecord {

    /**
     * The duration of the session in seconds
     */
    String length;

    /**
     * Constructs a new object with the specified session ID
     * @param sessionId ID of the session
     */
    SessionDetails(long sessionId) {
        super(sessionId);
    }

    @Override
    JSONObject buildJson() throws Exception {

        JSONObject object = new JSONObject();

        // A null length removes the key, so the JSON then has no "length" entry.
        object.put("length", length);

        return object;
    }
}
