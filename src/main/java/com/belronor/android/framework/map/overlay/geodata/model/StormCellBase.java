package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.Date;

/**
 * A storm cell: its id, valid time and motion. Cone and arrow angles are the drawing angles derived
 * from the direction.
 */
public interface StormCellBase extends SinglePointGeoObject {
    String getStormId();

    Date getValidTime();

    float getDirection();

    float getSpeed();

    int getConeAngle();

    int getArrowAngle();

    GeoOverlayItem getOverlayItem();
}
