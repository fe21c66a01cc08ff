/*
 * Root of the styled holders. Each constructor stores the application's flexible-UI style manager
 * in the static styler that subclasses use in applyCssStyles. compact is computed once, at class
 * load, from the tablet check.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssStyleManager;

public abstract class CssViewHolder extends RecyclerView.ViewHolder {
    public final static boolean enabled = true;
    protected final static boolean compact = VerveUtils.isTablet();

    /**
     * Static, so it is shared by every holder and reassigned whenever a new holder is constructed.
     */
    protected static CssStyleManager styler;

    public CssViewHolder(View itemView) {
        super(itemView);

        styler = VerveApplication.getInstance().getFlexibleUi();
    }

    public abstract boolean isStyled();

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        // Guards the click wiring with a null check on itemView.
        if (itemView != null)
            itemView.setOnClickListener(itemClickListener);
    }

    protected abstract void applyCssStyles();
}
