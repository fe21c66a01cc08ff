package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;

import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;

/**
 * Binds like the base holder but can hide title and date, and never resizes the item itself.
 */
public class HiddenTextViewHolder extends BaseNewsViewHolder{
    public HiddenTextViewHolder(View itemView, BaseNewsViewHolder.OnBadgeMovedListener onBadgeMovedListener) {
        super(itemView, onBadgeMovedListener);
    }

    public void bind(Object dataItem, PatternAdapter.Cell cell, boolean showGalleryOverlay, boolean showVideoOverlay, boolean showDate, boolean hideText) {
        super.bind(dataItem, cell, showGalleryOverlay, showVideoOverlay, showDate);

        // Hiding only happens when hideText is set. A later bind with hideText false makes
        // the title visible again.
        if (hideText) {
            title.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyItemSize(PatternAdapter.Cell cell) {
        // the item keeps its own size
    }

    @Override
    protected void applyImageSize(PatternAdapter.Cell cell) {
        image.getLayoutParams().width = cell.imageWidth;
        image.getLayoutParams().height = cell.imageHeight;
    }
}
