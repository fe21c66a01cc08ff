/*
 * Holds a latEnabled flag, a device ID and a source string; copy() returns a new instance with the
 * same three values and toString() prints all three.
 */
package com.garrotor.advert.collect;

public class AdIdInfo {
    public boolean latEnabled;
    public String deviceId;
    public String source;

    /**
     * Shallow copy: the two strings are shared with the new instance, which is harmless because
     * String is immutable.
     */
    public AdIdInfo copy() {
        AdIdInfo result = new AdIdInfo();
        result.latEnabled = latEnabled;
        result.deviceId = deviceId;
        result.source = source;
        return result;
    }

    @Override
    public String toString() {
        return String.format("latEnabled: %b, deviceId: %s, source: %s",
                latEnabled,
                deviceId,
                source);
    }
}
