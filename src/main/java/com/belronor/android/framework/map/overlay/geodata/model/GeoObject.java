package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

/**
 * One item of geo data from a feed: where it is and which feed it belongs to. Items sort by
 * importance, the most important first.
 */
public interface GeoObject extends Parcelable, Comparable<GeoObject> {

    GeoDataType getGeoDataType();

    /** The item's point, or the anchor of a line. */
    LatLng getPosition();

    boolean isEWSDStormCell();

    EWSDStormCell asEWSDStormCell();

    WeatherFront asWeatherFront();

    PressureCenter asPressureCenter();

    StormCellBase asStormCellBase();

    TropicalModelTrack asTropicalModelTrack();

    Buoy asBuoy();

    Tide asTide();

    TrafficIncident asTrafficIncident();

    WatchWarningPolygon asWatchWarningPolygon();
}
