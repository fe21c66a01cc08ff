/*
 * Overlay item for an EWSD storm cell that picks its marker drawable from the cell's icon code and
 * hands drawing to the shared EWSD drawer. Icons 1 and 2 share the hail image, and codes outside 0
 * to 5 yield no drawable.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.belronor.android.framework.R;

class EWSDStormCellOverlayItemImpl extends AbstractStormCellBaseOverlayItemImpl
{
    EWSDStormCellOverlayItemImpl(final SinglePointGeoObject object)
    {
        super(object);
    }

    @Override
    public Drawable getDrawable(final Context context)
    {

        // 0 serves as the "no resource" value because the switch has no default branch.
        int drawable = 0;
        switch(getGeoObject().asEWSDStormCell().getIcon())
        {
            case 0:
                drawable = R.drawable.non_svr_new;
                break;

            case 1:
            case 2:
                drawable = R.drawable.hail_new;
                break;

            case 3:
                drawable = R.drawable.meso_new;
                break;

            case 4:
                drawable = R.drawable.tvs_new;
                break;

            case 5:
                drawable = R.drawable.tvs_debris;
                break;
        }
        // For example, icon -1 matches no case, so drawable stays 0 and the caller receives null
        // instead of an image.
        if(drawable == 0)
        {
            return null;
        }
        return ContextCompat.getDrawable(context, drawable);
    }
    
    @Override
    protected GeoOverlayItemDrawer getDrawer()
    {
        // Every item shares the one drawer singleton; no per-item drawer is created.
        return EWSDStormCellOverlayItemDrawerImpl.instance;
    }

    private EWSDStormCellOverlayItemImpl(final Parcel in)
    {
        // Only the base fields are read, since this class adds no parcelled fields of its own.
        super(in);
    }

    public static final Parcelable.Creator<EWSDStormCellOverlayItemImpl> CREATOR = new Parcelable.Creator<EWSDStormCellOverlayItemImpl>()
    {
        @Override
        public EWSDStormCellOverlayItemImpl createFromParcel(final Parcel in)
        {
            return new EWSDStormCellOverlayItemImpl(in);
        }

        @Override
        public EWSDStormCellOverlayItemImpl[] newArray(final int size)
        {
            return new EWSDStormCellOverlayItemImpl[size];
        }
    };
}
