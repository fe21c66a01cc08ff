package com.garrotor.advert.collect;

import org.json.JSONObject;

/**
 * Model the device's battery details
 * These details include the current charge status, how much battery is currently available and
 * if the device is in an optimized (low power) state.
 */
class BatteryDetails extends BaseRecord {

    /**
     * Currently charging state of the device
     * Possible values:
     * c = charging
     * ca = AC charging
     * cu = USB charging
     * cw = Wireless charging
     * f = full
     * u = unplugged
     * x = unknown
     */
    String state;
    /**
     * The battery level of the device
     */
    String level;
    /**
     * 1 if "battery saver" mode is enabled, 0 otherwise
     */
    String lowPowerMode;

    /**
     * Constructs a new object with the specified session ID
     * @param sessionId ID of the session
     */
    BatteryDetails(long sessionId) {
        // Defaults to "N/A" so excluded items still serialize. lowPowerMode also stays "N/A" below
        // API 21 or without a PowerManager.
        super(sessionId);
        state = "N/A";
        level = "N/A";
        lowPowerMode = "N/A";
    }

    @Override
    protected JSONObject buildJson() throws Exception {

        JSONObject object = new JSONObject();

        // The state is one of the codes listed on the field.
        object.put("state", state);
        object.put("level", level);
        object.put("lowPowerMode", lowPowerMode);

        return object;
    }
}
