/*
 * Collects the fields of a tropical model track through chained setters. build creates the track
 * from the inherited polyline points and position plus the storm number, name, report type and the
 * two validity date strings. Inherited setters are overridden only so that they return this
 * builder's own type, which keeps chained calls on this interface.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class TropicalModelTrackBuilderImpl extends AbstractPolylineGeoObjectBuilder implements TropicalModelTrackBuilder {

    private String mStormNumber;
    private String mStormName;
    private TropicalModelTrackReportType mReportType;
    private String mFirstValidDate;
    private String mLastValidDate;

    @Override
    public TropicalModelTrackBuilder setGeoDataType(GeoDataType geodataType) {
        super.setGeoDataType(geodataType);

        return this;
    }

    @Override
    public TropicalModelTrackBuilder setPosition(LatLng position) {
        super.setPosition(position);

        return this;
    }

    @Override
    public TropicalModelTrackBuilder addPolylineGeoPoint(LatLng polylineGeoPoint) {
        super.addPolylineGeoPoint(polylineGeoPoint);

        return this;
    }

    @Override
    public TropicalModelTrackBuilder reset() {
        // Clears the parent's state first and then the storm fields, so a reused builder does not
        // carry values from the previous track into the next one.
        super.reset();

        mStormNumber = null;
        mStormName = null;
        mReportType = null;
        mFirstValidDate = null;
        mLastValidDate = null;

        return this;
    }

    @Override
    public TropicalModelTrackBuilder setStormNumber(String stormNumber) {
        mStormNumber = stormNumber;

        return this;
    }

    @Override
    public TropicalModelTrackBuilder setStormName(String name) {
        mStormName = name;

        return this;
    }

    @Override
    public TropicalModelTrackBuilder setReportType(TropicalModelTrackReportType reportType) {
        mReportType = reportType;

        return this;
    }

    @Override
    public TropicalModelTrackBuilder setFirstValidDate(String firstValidDate) {
        mFirstValidDate = firstValidDate;

        return this;
    }

    @Override
    public TropicalModelTrackBuilder setLastValidDate(String lastValidDate) {
        mLastValidDate = lastValidDate;

        return this;
    }

    @Override
    public TropicalModelTrack build() {
        // Unset fields are passed as null. build does not reset the builder, so call reset before
        // starting another track.
        return new TropicalModelTrackImpl(mPolylineGeoPoints, mPosition, mStormNumber, mStormName, mReportType, mFirstValidDate, mLastValidDate);
    }

}
