package com.garrotor.advert.collect;

import org.json.JSONObject;

/**
 * Model the application's declared capabilities and SDK mode
 */
class ApplicationDetails extends BaseRecord {

    /**
     * Bitmask of permissions declared by the application
     */
    String capabilities;
    /**
     * "on", "off" or "paused"
     */
    String mode;

    /**
     * Constructs a new object with the specified session ID
     * @param sessionId ID of the session
     */
    ApplicationDetails(long sessionId) {
        // Both fields default to "N/A" for items the collector does not include.
        super(sessionId);
        capabilities = "N/A";
        mode = "N/A";
    }

    @Override
    JSONObject buildJson() throws Exception {

        JSONObject object = new JSONObject();

        object.put("capabilities", capabilities);
        // The mode is one of the three words listed on the field, or "N/A".
        object.put("mode", mode);

        return object;
    }
}
