/*
 * Chooses a storm cell's color from its EWSD icon code, and leaves the rest of the drawing to the
 * base storm-cell drawer. Unparcelling returns one shared instance.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

class EWSDStormCellOverlayItemDrawerImpl extends AbstractStormCellBaseOverlayItemDrawerImpl
{
    static final GeoOverlayItemDrawer instance = new EWSDStormCellOverlayItemDrawerImpl();

    @Override
    protected int getStormCellColor(final StormCellBase stromCellBase)
    {
        final int stormCellIconId = stromCellBase.asEWSDStormCell().getIcon();

        // Icon 2 falls through to BLUE and icon 4 to RED; any other code, such as the -1 left by a
        // reset builder, returns 0, which as an ARGB color is fully transparent.
        switch (stormCellIconId)
        {
            case 0: return Color.GREEN; //Non SVR storm cell
            case 1: //Hail storm cell
            case 2: return Color.BLUE;
            case 3: return Color.YELLOW; //Meso storm cell
            case 4: //TVS storm cell
            case 5: return Color.RED; //TVS debris
            default: return 0;
        }
    }

    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR = new Parcelable.Creator<GeoOverlayItemDrawer>()
    {
        @Override
        public GeoOverlayItemDrawer createFromParcel(final Parcel in)
        {
            return instance;
        }

        @Override
        public GeoOverlayItemDrawer[] newArray(final int size)
        {
            return new GeoOverlayItemDrawer[size];
        }
    };
}
