package com.garrotor.advert.config;

import java.util.List;

/**
 * Represents a group of heading data elements.
 *
 * If a value is <code>true</code>, then data for this element <i>will</i> be sent if it's present
 * locally.
 *
 * If a value is <code>false</code>, data for this element will never be sent to server,
 * regardless of what data has been collected on the device.
 *
 */
public class HeadingGroup extends DataGroup {

    /**
     * These are set by loadFlags during the superclass constructor, so none may have an
     * initializer.
     */
    private boolean magnetic;
    private boolean accuracy;
    private boolean trueNorth;
    private boolean x;
    private boolean y;
    private boolean z;

    /**
     * This constructor leaves the group inactive with every flag false.
     */
    HeadingGroup() {}

    @Override
    void loadFlags() {
        magnetic = isAllowed("heading_magnetic");
        accuracy = isAllowed("heading_accuracy");
        // The key for this flag is "heading_true", not one named after the field.
        trueNorth = isAllowed("heading_true");
        x = isAllowed("heading_x");
        y = isAllowed("heading_y");
        z = isAllowed("heading_z");
    }

    /**
     * If true, heading magnetic data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing heading group is active.
     * @return    bool value of heading magnetic flag
     */
    public boolean getMagnetic() {return magnetic;}

    /**
     * If true, heading accuracy data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing heading group is active.
     * @return    bool value of heading accuracy flag
     */
    public boolean getAccuracy() {return accuracy;}

    /**
     * If true, true heading data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing heading group is active.
     * @return    bool value of true heading flag
     */
    public boolean getTrueNorth() {return trueNorth;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Key lists and active state are compared before the six flags.
        if (!super.equals(o)) return false;

        HeadingGroup that = (HeadingGroup) o;

        if (magnetic != that.magnetic) return false;
        if (accuracy != that.accuracy) return false;
        if (trueNorth != that.trueNorth) return false;
        if (x != that.x) return false;
        if (y != that.y) return false;
        return z == that.z;

    }

    /**
     * If true, heading x data may be logged to the server, otherwise it will
     * not be; setting here only has effect if the containing heading group is active.
     * @return    bool value of heading x flag
     */
    public boolean getX() {return x;}

    /**
     * If true, heading y data may be logged to the server, otherwise it will
     * not be; setting here only has effect if the containing heading group is active.
     * @return    bool value of heading y flag
     */
    public boolean getY() {return y;}

    /**
     * If true, heading z data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing heading group is active.
     * @return    bool value of heading z flag
     */
    public boolean getZ() {return z;}

    @Override
    public int hashCode() {
        // This covers the same six flags as equals.
        int result = super.hashCode();
        result = 31 * result + (magnetic ? 1 : 0);
        result = 31 * result + (accuracy ? 1 : 0);
        result = 31 * result + (trueNorth ? 1 : 0);
        result = 31 * result + (x ? 1 : 0);
        result = 31 * result + (y ? 1 : 0);
        result = 31 * result + (z ? 1 : 0);
        return result;
    }

    /**
     * Flags are loaded only for an active group. Otherwise they all stay false.
     */
    HeadingGroup(List<String> includedKeys, List<String> excludedKeys) {
        super(includedKeys, excludedKeys);
    }

    @Override
    String getPrefix() {
        return "heading";
    }
}
