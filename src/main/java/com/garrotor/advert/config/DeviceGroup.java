package com.garrotor.advert.config;

import java.util.List;

/**
 * Represents a group of device data elements.
 *
 * If a value is <code>true</code>, then data for this element <i>will</i> be sent if it's present
 * locally.
 *
 * If a value is <code>false</code>, data for this element will never be sent to server,
 * regardless of what data has been collected on the device.
 *
 */
public class DeviceGroup extends DataGroup {

    /**
     * These are assigned by loadFlags from inside the superclass constructor. An initializer here
     * would overwrite the loaded value with false.
     */
    private boolean availableSpace;
    private boolean availableExternalSpace;
    private boolean osVersion;
    private boolean type;
    private boolean sdCard;
    private boolean mobileCarrier;
    private boolean googlePlayServices;

    /**
     * This constructor leaves the group inactive with every flag false.
     */
    DeviceGroup() {}

    @Override
    void loadFlags() {
        // Matching is exact and case-sensitive. Keys here mix all-lowercase forms
        // ("device_availablespace", "device_osversion") with camel case ("device_mobileCarrier"),
        // and each must be written exactly this way in configuration.
        availableSpace = isAllowed("device_availablespace");
        availableExternalSpace = isAllowed("device_availableexternalspace");
        osVersion = isAllowed("device_osversion");
        type = isAllowed("device_type");
        sdCard = isAllowed("device_sdcard");
        mobileCarrier = isAllowed("device_mobileCarrier");
        googlePlayServices = isAllowed("device_googlePlayServices");
    }

    /**
     * If true, device disk space data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing device group is active.
     * @return    bool value of device disk space flag
     */
    public boolean getAvailableSpace() {return availableSpace;}

    /**
     * If true, device available external disk space data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing device group is active.
     * @return    bool value of device external disk space flag
     */
    public boolean getAvailableExternalSpace() {return availableExternalSpace;}

    /**
     * If true, device operating system version data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing device group is active.
     * @return    bool value of device operating system version flag
     */
    public boolean getOsVersion() {return osVersion;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass check compares key lists and active state.
        if (!super.equals(o)) return false;

        DeviceGroup that = (DeviceGroup) o;

        if (availableSpace != that.availableSpace) return false;
        if (availableExternalSpace != that.availableExternalSpace) return false;
        if (osVersion != that.osVersion) return false;
        if (sdCard != that.sdCard) return false;
        if (mobileCarrier != that.mobileCarrier) return false;
        if (googlePlayServices != that.googlePlayServices) return false;
        return type == that.type;

    }

    /**
     * If true, device type data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing device group is active.
     * @return    bool value of device type flag
     */
    public boolean getType() {return type;}

    /**
     * If true, device sdcard data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing device group is active.
     * @return    bool value of device SD card flag
     */
    public boolean getSdCard() {return sdCard;}

    /**
     * If true, device mobile carrier data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing device group is active.
     * @return    bool value of device mobile carrier flag
     */
    public boolean getMobileCarrier() {return mobileCarrier;}

    @Override
    public int hashCode() {
        // This must cover the same seven flags as equals to stay consistent with it.
        int result = super.hashCode();
        result = 31 * result + (availableSpace ? 1 : 0);
        result = 31 * result + (availableExternalSpace ? 1 : 0);
        result = 31 * result + (osVersion ? 1 : 0);
        result = 31 * result + (type ? 1 : 0);
        result = 31 * result + (sdCard ? 1 : 0);
        result = 31 * result + (mobileCarrier ? 1 : 0);
        result = 31 * result + (googlePlayServices ? 1 : 0);
        return result;
    }

    /**
     * If true, device google play services data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing device group is active.
     * @return    bool value of device google play services flag
     */
    public boolean getGooglePlayServices() {return googlePlayServices;}

    /**
     * Flags are loaded only if the group ends up active. Otherwise all getters return false.
     */
    DeviceGroup(List<String> includedKeys, List<String> excludedKeys) {
        super(includedKeys, excludedKeys);
    }

    @Override
    String getPrefix() {
        // This is a prefix test, so any key beginning with "device" is kept for this group.
        return "device";
    }
}
