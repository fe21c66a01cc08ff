/*
 * Stand-in for the Urban Airship SDK (urbanairship-core 7-9), which no registry here serves. It
 * holds only what the project calls; there is no push service behind it, so no message arrives.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

/**
 * The device's push settings: notifications on or off, sound, vibration and tags.
 */
public class PushManager {

    private boolean userNotificationsEnabled;
    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;
    private Set<String> tags = new HashSet<>();

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<>(tags);
    }

    public Set<String> getTags() {
        return new HashSet<>(tags);
    }
}
