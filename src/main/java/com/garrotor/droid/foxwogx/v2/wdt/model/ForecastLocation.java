/*
 * Holds the place a forecast applies to: coordinates, city, region, country, timezone name and UTC
 * offset. ForecastParser sets each field from the location keys. Numeric fields hold -999.9 when
 * the source omits them, and string fields stay null.
 */
package com.garrotor.droid.foxwogx.v2.wdt.model;

public class ForecastLocation {

    private double latitude;
    private double longitude;
    private String city;
    private String timezone;
    /**
     * A double, so a fractional offset is held as given; -999.9 when location.utc_offset is
     * absent.
     */
    private double utcOffset;
    private String region;
    private String country;


    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public String getTimezone() {
        return timezone;
    }

    public double getUtcOffset() {
        return utcOffset;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUtcOffset(double utcOffset) {
        this.utcOffset = utcOffset;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
