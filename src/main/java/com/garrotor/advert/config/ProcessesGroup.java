package com.garrotor.advert.config;

import java.util.List;

/**
 * Represents a group of processes data elements.
 *
 * If a value is <code>true</code>, then data for this element <i>will</i> be sent if it's present
 * locally.
 *
 * If a value is <code>false</code>, data for this element will never be sent to server,
 * regardless of what data has been collected on the device.
 *
 */
public class ProcessesGroup extends DataGroup {

    /**
     * This is assigned by loadFlags during the superclass constructor, so it must keep no
     * initializer.
     */
    private boolean processList;

    ProcessesGroup() {}

    @Override
    void loadFlags() {
        // The key is "processes_list", matched exactly.
        processList = isAllowed("processes_list");
    }

    /**
     * This is false whenever the group is inactive, whatever the lists say.
     */
    public boolean getProcessList() {return processList;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProcessesGroup that = (ProcessesGroup) o;

        return processList == that.processList;

    }

    @Override
    public int hashCode() {
        // This stays consistent with equals by combining the superclass hash with the one flag.
        int result = super.hashCode();
        result = 31 * result + (processList ? 1 : 0);
        return result;
    }

    ProcessesGroup(List<String> includedKeys, List<String> excludedKeys) {
        super(includedKeys, excludedKeys);
    }

    @Override
    String getPrefix() {
        return "processes";
    }
}
