package com.garrotor.advert.config;

import java.util.List;

/**
 * Represents a group of settings data elements.
 *
 * If a value is <code>true</code>, then data for this element <i>will</i> be sent if it's present
 * locally.
 *
 * If a value is <code>false</code>, data for this element will never be sent to server,
 * regardless of what data has been collected on the device.
 *
 */
public class SettingsGroup extends DataGroup {

    /**
     * These are assigned by loadFlags from the superclass constructor. Any initializer would
     * overwrite them with false.
     */
    private boolean timezone;
    private boolean locationEnabledGlobal;
    private boolean language;
    private boolean region;
    private boolean proxy;
    private boolean externalStorage;
    private boolean fineLocation;
    private boolean coarseLocation;

    /**
     * This constructor leaves the group inactive with all eight flags false.
     */
    SettingsGroup() {}

    @Override
    void loadFlags() {
        timezone = isAllowed("settings_timezone");
        // Matching is exact and case-sensitive. "settings_locationenabledglobal" is all lowercase
        // while "settings_externalStorage" and the location keys are camel case.
        locationEnabledGlobal = isAllowed("settings_locationenabledglobal");
        language = isAllowed("settings_language");
        region = isAllowed("settings_region");
        proxy = isAllowed("settings_proxy");
        externalStorage = isAllowed("settings_externalStorage");
        fineLocation = isAllowed("settings_fineLocation");
        coarseLocation = isAllowed("settings_coarseLocation");
    }

    /**
     * This is true when "settings_timezone" is allowed and the group is active. It is always false
     * for an inactive group.
     */
    public boolean getTimezone() {return timezone;}

    /**
     * If true, settings location-enabled global data may be logged to the server, otherwise it will
     * not be; setting here only has effect if the containing settings group is active.
     * @return    bool value of settings location-enabled global flag
     */
    public boolean getLocationEnabledGlobal() {return locationEnabledGlobal;}

    /**
     * If true, settings language data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing settings group is active.
     * @return    bool value of settings language flag
     */
    public boolean getLanguage() {return language;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Key lists and active state are compared before the eight flags.
        if (!super.equals(o)) return false;

        SettingsGroup that = (SettingsGroup) o;

        if (timezone != that.timezone) return false;
        if (locationEnabledGlobal != that.locationEnabledGlobal) return false;
        if (language != that.language) return false;
        if (region != that.region) return false;
        if (proxy != that.proxy) return false;
        if (externalStorage != that.externalStorage) return false;
        if (fineLocation != that.fineLocation) return false;
        return coarseLocation == that.coarseLocation;

    }

    /**
     * If true, settings region data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing settings group is active.
     * @return    bool value of settings region flag
     */
    public boolean getRegion() {return region;}

    /**
     * If true, settings proxy data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing settings group is active.
     * @return    bool value of settings proxy flag
     */
    public boolean getProxy() {return proxy;}

    /**
     * This is true when "settings_externalStorage" is allowed and the group is active.
     */
    public boolean getExternalStorage() {return externalStorage;}

    @Override
    public int hashCode() {
        // This covers the same eight flags as equals, including coarseLocation.
        int result = super.hashCode();
        result = 31 * result + (timezone ? 1 : 0);
        result = 31 * result + (locationEnabledGlobal ? 1 : 0);
        result = 31 * result + (language ? 1 : 0);
        result = 31 * result + (region ? 1 : 0);
        result = 31 * result + (proxy ? 1 : 0);
        result = 31 * result + (externalStorage ? 1 : 0);
        result = 31 * result + (fineLocation ? 1 : 0);
        result = 31 * result + (coarseLocation ? 1 : 0);
        return result;
    }

    /**
     * This is true when "settings_fineLocation" is allowed and the group is active.
     */
    public boolean getFineLocation() {return fineLocation;}

    /**
     * Flags are loaded only if the lists leave the group active.
     */
    SettingsGroup(List<String> includedKeys, List<String> excludedKeys) {
        super(includedKeys, excludedKeys);
    }

    @Override
    String getPrefix() {
        return "settings";
    }
}
