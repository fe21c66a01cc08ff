/*
 * Immutable EWSD storm cell that adds an icon code and a type code to the common storm-cell
 * fields, with parcel support and a sort order. Parcelling writes the base fields, then the icon,
 * then the type, and the private parcel constructor reads them back in that same order. compareTo
 * orders EWSD cells by icon code, higher codes first, and defers to the base comparison on ties or
 * when the other object is not an EWSD cell. Each getOverlayItem call wraps this cell in a new
 * overlay item.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

class EWSDStormCellImpl extends AbstractStormCellBase implements EWSDStormCell
{
    private final int mIcon;
    private final int mType;

    private EWSDStormCellImpl(final Parcel in)
    {
        // The read order must mirror writeToParcel exactly: base fields, then icon, then type;
        // swapping the two reads would exchange the values.
        super(in);
        mIcon = in.readInt();
        mType = in.readInt();
    }

    EWSDStormCellImpl(final LatLng position,
                      final GeoDataType geoDataType,
                      final String stormId,
                      final Date validTime,
                      final float direction,
                      final float speed,
                      final int coneAngle,
                      final int arrowAngle,
                      final int icon,
                      final int type)
    {
        super(position,
              geoDataType,
              stormId,
              validTime,
              direction,
              speed,
              coneAngle,
              arrowAngle);
        mIcon = icon;
        mType = type;
    }

    @Override
    public EWSDStormCell asEWSDStormCell()
    {
        return this;
    }

    @Override
    public int compareTo(@NonNull final GeoObject another)
    {
        // Returns 1, so in an ascending sort this cell goes after a null.
        if (another == null)
        {
            return 1;
        }
        else
            if (another.isEWSDStormCell())
            {
                int anotherIcon= another.asEWSDStormCell().getIcon();
                // Higher icon codes sort first: this icon 4 against another icon 1 takes the mIcon
                // > anotherIcon branch and returns -1.
                if (mIcon < anotherIcon)
                {
                    return 1;
                }
                else
                    if (mIcon > anotherIcon)
                    {
                        return -1;
                    }
                    else
                    {
                        // Equal icon codes fall back to the base ordering.
                        return super.compareTo(another);
                    }
            }
            else
            {
                return super.compareTo(another);
            }
    }

    @Override
    public int getIcon()
    {
        return mIcon;
    }

    @Override
    public GeoOverlayItem getOverlayItem()
    {
        // Builds a new overlay item on every call, so repeated calls return distinct objects.
        return new EWSDStormCellOverlayItemImpl(this);
    }

    @Override
    public int getType()
    {
        return mType;
    }

    @Override
    public boolean isEWSDStormCell()
    {
        return true;
    }

    @Override
    public void writeToParcel(final Parcel dest,
                              final int flags)
    {
        super.writeToParcel(dest,
                            flags);
        dest.writeInt(mIcon);
        dest.writeInt(mType);
    }

    public static final Parcelable.Creator<EWSDStormCell> CREATOR = new Parcelable.Creator<EWSDStormCell>()
    {
        @Override
        public EWSDStormCell createFromParcel(final Parcel in)
        {
            return new EWSDStormCellImpl(in);
        }

        @Override
        public EWSDStormCell[] newArray(final int size)
        {
            return new EWSDStormCell[size];
        }
    };
}
