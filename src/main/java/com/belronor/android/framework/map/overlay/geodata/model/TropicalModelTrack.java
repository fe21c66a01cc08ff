package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * One model's forecast track of a tropical storm.
 */
public interface TropicalModelTrack extends PolylineGeoObject {
    String getStormNumber();

    String getStormName();

    TropicalModelTrackReportType getReportType();

    String getFirstValidDate();

    String getLastValidDate();

    /** The colour the track and its callout row are shown in, by report type. */
    int getColorResID();
}
