/*
 * Assembles EWSDStormCellImpl objects step by step from the inherited storm-cell fields plus an
 * icon code and a type code. Each setter returns this builder so calls can be chained, and reset
 * sets both codes to -1 before reuse.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class EWSDStormCellBuilderImpl extends AbstractStormCellBaseBuilderImpl implements EWSDStormCellBuilder
{
    /**
     * Holds Java's default of 0 until reset runs, and icon 0 maps to the green non-severe cell, so
     * call reset on a fresh builder if -1 is wanted.
     */
    private int mIcon;
    private int mType;

    @Override
    public EWSDStormCellBuilder asEWSDStormCellBuilder()
    {
        return this;
    }

    @Override
    public EWSDStormCell build()
    {
        // Values are passed exactly as they stand, so skipping reset between builds carries the
        // previous icon and type into the next cell.
        return new EWSDStormCellImpl(position,
                                     geoDataType,
                                     stormId,
                                     validTime,
                                     direction,
                                     speed,
                                     coneAngle,
                                     arrowAngle,
                                     mIcon,
                                     mType);
    }

    @Override
    public boolean isEWSDStormCellBuilder()
    {
        return true;
    }

    @Override
    public EWSDStormCellBuilder reset()
    {
        super.reset();
        // -1 matches none of the icon cases, so such a cell gets color 0 from the drawer and a
        // null drawable from its overlay item.
        mIcon = -1;
        mType = -1;
        return this;
    }

    @Override
    public EWSDStormCellBuilder setGeoDataType(final GeoDataType geoDataType)
    {
        super.setGeoDataType(geoDataType);
        return this;
    }

    @Override
    public EWSDStormCellBuilder setIcon(final int icon)
    {
        mIcon = icon;
        return this;
    }

    @Override
    public EWSDStormCellBuilder setPosition(final LatLng centerPosition)
    {
        super.setPosition(centerPosition);
        return this;
    }

    @Override
    public EWSDStormCellBuilder setType(final int type)
    {
        mType = type;
        return this;
    }
}
