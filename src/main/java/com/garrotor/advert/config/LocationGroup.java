package com.garrotor.advert.config;

import java.util.List;

/**
 * Represents a group of location data elements.
 *
 * If a value is <code>true</code>, then data for this element <i>will</i> be sent if it's present
 * locally.
 *
 * If a value is <code>false</code>, data for this element will never be sent to server,
 * regardless of what data has been collected on the device.
 *
 */
public class LocationGroup extends DataGroup {

    /**
     * These are assigned by loadFlags during the superclass constructor. Adding an initializer
     * would reset them to false after it returns.
     */
    private boolean latitude;
    private boolean longitude;
    private boolean altitude;
    private boolean horizontalAccuracy;
    private boolean verticalAccuracy;
    private boolean speed;
    private boolean course;
    private boolean permission;
    private boolean source;
    private boolean reverseGeocode;

    /**
     * This constructor leaves the group inactive and all ten flags false.
     */
    LocationGroup() {}

    @Override
    void loadFlags() {
        // Matching is exact and case-sensitive.
        latitude = isAllowed("location_latitude");
        longitude = isAllowed("location_longitude");
        altitude = isAllowed("location_altitude");
        // Both accuracy keys use the short forms "location_horizontalacc" and
        // "location_verticalacc", not the field names.
        horizontalAccuracy = isAllowed("location_horizontalacc");
        verticalAccuracy = isAllowed("location_verticalacc");
        speed = isAllowed("location_speed");
        course = isAllowed("location_course");
        permission = isAllowed("location_permission");
        source = isAllowed("location_source");
        // This key is camel case while the others are lowercase, and it must be spelled exactly so
        // in configuration.
        reverseGeocode = isAllowed("location_reverseGeocode");
    }

    /**
     * If true, location latitude data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing location group is active.
     * @return    bool value of location latitude flag
     */
    public boolean getLatitude() {return latitude;}

    /**
     * If true, location longitude data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing location group is active.
     * @return    bool value of location longitude flag
     */
    public boolean getLongitude() {return longitude;}

    /**
     * If true, location altitude data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing location group is active.
     * @return    bool value of location altitude flag
     */
    public boolean getAltitude() {return altitude;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass check covers the key lists and active state. The ten flags follow.
        if (!super.equals(o)) return false;

        LocationGroup that = (LocationGroup) o;

        if (latitude != that.latitude) return false;
        if (longitude != that.longitude) return false;
        if (altitude != that.altitude) return false;
        if (horizontalAccuracy != that.horizontalAccuracy) return false;
        if (verticalAccuracy != that.verticalAccuracy) return false;
        if (speed != that.speed) return false;
        if (course != that.course) return false;
        if (permission != that.permission) return false;
        if (source != that.source) return false;
        return reverseGeocode == that.reverseGeocode;

    }

    /**
     * If true, location horizontal accuracy data may be logged to the server, otherwise it will
     * not be; setting here only has effect if the containing location group is active.
     * @return    bool value of location horizontal accuracy flag
     */
    public boolean getHorizontalAccuracy() {return horizontalAccuracy;}

    /**
     * If true, location vertical accuracy data may be logged to the server, otherwise it will
     * not be; setting here only has effect if the containing location group is active.
     * @return    bool value of location vertical accuracy flag
     */
    public boolean getVerticalAccuracy() {return verticalAccuracy;}

    /**
     * If true, location speed data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing location group is active.
     * @return    bool value of location speed flag
     */
    public boolean getSpeed() {return speed;}

    /**
     * If true, location course data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing location group is active.
     * @return    bool value of location course flag
     */
    public boolean getCourse() {return course;}

    /**
     * If true, location permission data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing location group is active.
     * @return    bool value of location permission flag
     */
    public boolean getPermission() {return permission;}

    /**
     * If true, location source data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing location group is active.
     * @return    bool value of location source flag
     */
    public boolean getSource() {return source;}

    /**
     * If true, location reverseGeocode data may be logged to the server, otherwise it will not be;
     * setting here only has effect if the containing location group is active.
     * @return    bool value of location reverseGeocode flag
     */
    public boolean getReverseGeocode() {return reverseGeocode;}

   @Override
    public int hashCode() {
        // This must cover the same ten flags as equals to stay consistent with it.
        int result = super.hashCode();
        result = 31 * result + (latitude ? 1 : 0);
        result = 31 * result + (longitude ? 1 : 0);
        result = 31 * result + (altitude ? 1 : 0);
        result = 31 * result + (horizontalAccuracy ? 1 : 0);
        result = 31 * result + (verticalAccuracy ? 1 : 0);
        result = 31 * result + (speed ? 1 : 0);
        result = 31 * result + (course ? 1 : 0);
        result = 31 * result + (permission ? 1 : 0);
        result = 31 * result + (source ? 1 : 0);
        result = 31 * result + (reverseGeocode ? 1 : 0);
        return result;
    }

    /**
     * Flags are loaded only if the lists leave the group active. Otherwise every getter returns
     * false.
     */
    LocationGroup(List<String> includedKeys, List<String> excludedKeys) {
        super(includedKeys, excludedKeys);
    }

    @Override
    String getPrefix() {
        // This is a prefix test, so the bare key "location" in the excluded list turns the whole
        // group off.
        return "location";
    }
}
