package com.belronor.android.framework.map.overlay.geodata;

/**
 * The kinds of geo data the map's overlays show, one per feed.
 */
public enum GeoDataType {
    EWSD_STORM_CELLS,
    LIGHTNING,
    WEATHER_FRONTS,
    TROPICAL_MODEL_TRACKS,
    WATCH_WARNING,
    TIDES,
    BUOYS,
    COASTAL,
    TRAFFIC_INCIDENTS
}
