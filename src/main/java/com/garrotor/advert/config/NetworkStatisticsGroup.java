package com.garrotor.advert.config;

import java.util.List;

/**
 * Represents a group of networkStatistics data elements.
 *
 * If a value is <code>true</code>, then data for this element <i>will</i> be sent if it's present
 * locally.
 *
 * If a value is <code>false</code>, data for this element will never be sent to server,
 * regardless of what data has been collected on the device.
 *
 */
public class NetworkStatisticsGroup extends DataGroup {

    /**
     * These are set by loadFlags from inside the superclass constructor, so they must keep no
     * initializer.
     */
    private boolean endpoints;
    private boolean protocols;
    private boolean duration;
    private boolean networkType;

    NetworkStatisticsGroup() {}

    @Override
    void loadFlags() {
        endpoints = isAllowed("networkStatistics_endpoints");
        protocols = isAllowed("networkStatistics_protocols");
        duration = isAllowed("networkStatistics_duration");
        // This key uses an underscore form, "networkStatistics_network_type", unlike the field
        // name.
        networkType = isAllowed("networkStatistics_network_type");
    }

    /**
     * This is true when "networkStatistics_endpoints" is allowed and the group is active. It is
     * always false for an inactive group.
     */
    public boolean getEndpoints() {return endpoints;}

    /**
     * This is true when "networkStatistics_protocols" is allowed and the group is active.
     */
    public boolean getProtocols() {return protocols;}

    /**
     * This is true when "networkStatistics_duration" is allowed and the group is active.
     */
    public boolean getDuration() {return duration;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NetworkStatisticsGroup that = (NetworkStatisticsGroup) o;

        if (endpoints != that.endpoints) return false;
        if (protocols != that.protocols) return false;
        if (duration != that.duration) return false;
        return networkType == that.networkType;

    }

    /**
     * If true, networkStatistics network_type data may be logged to the server, otherwise it will
     * not be; setting here only has effect if the containing networkStatistics group is active.
     * @return    bool value of networkStatistics network_type flag
     */
    public boolean getNetworkType() {return networkType;}

    @Override
    public int hashCode() {
        // This covers the same four flags as equals.
        int result = super.hashCode();
        result = 31 * result + (endpoints ? 1 : 0);
        result = 31 * result + (protocols ? 1 : 0);
        result = 31 * result + (duration ? 1 : 0);
        result = 31 * result + (networkType ? 1 : 0);
        return result;
    }

    /**
     * Flags are loaded only for an active group.
     */
    NetworkStatisticsGroup(List<String> includedKeys, List<String> excludedKeys) {
        super(includedKeys, excludedKeys);
    }

    @Override
    String getPrefix() {
        return "networkStatistics";
    }
}
