/*
 * A sized cell with a translucent dark backing behind its title and date, plus an underline view.
 * The underline is styled after the base styles on each styling pass.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssView;

public class TitleDateViewHolder extends SizedViewHolder {
    private CssView underlineView;
    private View titleContainer;

    public TitleDateViewHolder(View itemView, OnBadgeMovedListener onBadgeMovedListener) {
        super(itemView, onBadgeMovedListener);

        titleContainer = itemView.findViewById(R.id.title_and_date);
        underlineView = itemView.findViewById(R.id.underineLine);
    }

    @Override
    public void bind(Object item, PatternAdapter.Cell position, boolean showGalleryOverlay, boolean showVideoOverlay, boolean showDate) {
        // ARGB 0x99000000 is black at alpha 0x99, that is 153 of 255, about 60% opaque. It is set
        // before super.bind, so any background the base styling applies to the container comes
        // after it.
        titleContainer.setBackgroundColor(0x99000000);
        super.bind(item, position, showGalleryOverlay, showVideoOverlay, showDate);
    }

    @Override
    protected void applyCssStyles() {
        super.applyCssStyles();

        // Fetches the style manager from the application directly; this is the same source from
        // which the constructor fills styler.
        VerveApplication.getInstance().getFlexibleUi().styleUnderline(viewTypeParent, underlineView);
    }
}
