package com.garrotor.advert.config;

import java.util.List;

/**
 * Represents a group of sessions data elements
 *
 * If <code>isEnabled()</code> == <code>true</code>, then session data <i>will</i> be sent;
 * if <code>isEnabled()</code> == <code>false</code>, session data <i>will not</i> be sent
 * to server, regardless of what data has been collected on the device.
 *
 */
public class SessionsGroup extends DataGroup {

    SessionsGroup() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // No flags exist here, so equality rests only on the key lists and active state.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    SessionsGroup(List<String> includedKeys, List<String> excludedKeys) {
        super(includedKeys, excludedKeys);
    }

    @Override
    String getPrefix() {
        return "sessions";
    }

    /**
     * This group has no per-element flags; only getActive matters.
     */
    @Override
    void loadFlags() {}
}
