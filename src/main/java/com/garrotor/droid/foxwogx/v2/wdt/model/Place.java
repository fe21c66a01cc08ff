/*
 * Plain holder for a named location with an address, a description and coordinates. The
 * coordinates are stored as two doubles, default to 0.0 until setLatLng is called, and are turned
 * into a LatLng only on request.
 */
package com.garrotor.droid.foxwogx.v2.wdt.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private String description;

    public Place() {
    }

    public String getName() {
        return name;
    }
    public String getAddress() {
        return address;
    }

    /**
     * Returns a new LatLng on each call, so changing the returned object does not reach this
     * Place, and == between two results is false.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
