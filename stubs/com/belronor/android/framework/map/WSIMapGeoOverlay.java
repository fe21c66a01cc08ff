// Stand-in for the WSI map SDK renderer: a named geo overlay that can be turned on and off and
// draws nothing.
package com.belronor.android.framework.map;

import com.google.android.gms.maps.model.LatLng;

public class WSIMapGeoOverlay {
    private final String name;
    private final boolean categoryBased;
    private boolean turnedOn;
    private LatLng location;
    private int radius;

    public WSIMapGeoOverlay(String name, boolean categoryBased) {
        this.name = name;
        this.categoryBased = categoryBased;
    }

    public String getName() {
        return name;
    }

    public boolean isCategoryBased() {
        return categoryBased;
    }

    public boolean isTurnedOn() {
        return turnedOn;
    }

    public void turnOnOverlay() {
        turnedOn = true;
    }

    public void turnOffOverlay() {
        turnedOn = false;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public void setLocation(LatLng location, int radius) {
        this.location = location;
        this.radius = radius;
    }
}
