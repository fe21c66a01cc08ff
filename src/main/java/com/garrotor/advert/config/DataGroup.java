package com.garrotor.advert.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a group of data elements to be collected by the SDK; eg location, sessions, etc
 *
 */
public abstract class DataGroup {
    /**
     * Holds only the given keys that start with this group's prefix, in input order with
     * duplicates kept. Stays null when none match.
     */
    protected List<String> includedKeys;
    protected List<String> excludedKeys;
    protected boolean active;

    /**
     * Leaves both lists null and the group inactive, and never calls loadFlags, so every subclass
     * flag keeps its default false.
     */
    DataGroup() {}

    /**
     * Appends to any lists already held rather than replacing them, so a second call accumulates
     * keys. A null element in either list throws NullPointerException at startsWith.
     */
    protected void setLists(List<String> includedKeys, List<String> excludedKeys) {
        // Set included/excluded log keys
        if (includedKeys != null) {
            for (String key : includedKeys) {
                // This is a plain prefix test, so the bare prefix "location" and keys such as
                // "location_speed" are both kept.
                if (key.startsWith(getPrefix())) {
                    if (this.includedKeys == null) this.includedKeys = new ArrayList<String>();
                    this.includedKeys.add(key);
                }
            }
        }

        if (excludedKeys != null) {
            for (String key : excludedKeys) {
                if (key.startsWith(getPrefix())) {
                    if (this.excludedKeys == null) this.excludedKeys = new ArrayList<String>();
                    this.excludedKeys.add(key);
                }
            }
        }

        // The group is active by default only when no included keys were given at all.
        // An included key of this group activates it, excluding the group's prefix itself
        // deactivates it, and excluded keys without this group's prefix activate it.
        active = includedKeys == null || includedKeys.isEmpty();

        // For LocationGroup, included ["device_type"] with excluded null leaves it inactive.
        // Included empty with excluded ["location_speed"] leaves it active.
        if (this.includedKeys != null && this.hasPrefixedKey(this.includedKeys)) active = true;
        else if (this.excludedKeys != null && this.excludedKeys.contains(getPrefix())) active = false;
        else if (excludedKeys != null && !excludedKeys.isEmpty() && !this.hasPrefixedKey(excludedKeys)) active = true;
    }

    /**
     * Create DataGroup using included and excluded lists
     * @param includedKeys    List of keys that should be sent
     * @param excludedKeys    List of keys that should not be sent
     */
    DataGroup(List<String> includedKeys, List<String> excludedKeys) {
        setLists(includedKeys, excludedKeys);
        // This runs inside the superclass constructor, before subclass field initializers. A flag
        // field given an initializer would be reset after this returns. Flags of an inactive group
        // stay false.
        if (active) loadFlags();
    }

    private boolean hasPrefixedKey(List<String> list) {
        if (list != null) {
            String prefix = getPrefix();
            for (String key : list) {
                if (key.startsWith(prefix)) return true;
            }
        }
        return false;
    }

    /**
     * A key in includedKeys is always allowed. Any other key is allowed unless excludedKeys lists
     * it. Matching is exact and case-sensitive.
     */
    protected boolean isAllowed(String key) {
        return (includedKeys != null && includedKeys.contains(key)) ||  (!(excludedKeys != null && excludedKeys.contains(key)));
    }

    abstract String getPrefix();

    // Load class member variables with flags representing all allowed elements to be logged.
    // Each class implementing DataGroup should implement loadFlags.
    abstract void loadFlags();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so groups of different subclasses are never equal even
        // with identical keys.
        if (o == null || getClass() != o.getClass()) return false;

        DataGroup dataGroup = (DataGroup) o;

        if (active != dataGroup.active) return false;
        // List equality is order-sensitive and counts duplicates.
        if (includedKeys != null ? !includedKeys.equals(dataGroup.includedKeys) : dataGroup.includedKeys != null)
            return false;
        return excludedKeys != null ? excludedKeys.equals(dataGroup.excludedKeys) : dataGroup.excludedKeys == null;

    }

    @Override
    public int hashCode() {
        // This must cover the same fields as equals.
        int result = includedKeys != null ? includedKeys.hashCode() : 0;
        result = 31 * result + (excludedKeys != null ? excludedKeys.hashCode() : 0);
        result = 31 * result + (active ? 1 : 0);
        return result;
    }

    /**
     * Indicates whether or not this data group is active (will be sent to the server); either a
     * key/array of keys, or the top level dictionary containing the group has been enabled.
     * @return    Bool value - true if data group is active/enabled, false otherwise
     */
    public boolean isEnabled() {
        return active;}
}
