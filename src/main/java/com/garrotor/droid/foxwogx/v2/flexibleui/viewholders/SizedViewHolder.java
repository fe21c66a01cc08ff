/*
 * Sizes news cells from the pattern cell. The whole item view takes the cell's width and height,
 * and the image view takes imageWidth and imageHeight. Both are written back through
 * setLayoutParams, so each view requests a new layout.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewGroup;

import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;

public class SizedViewHolder extends BaseNewsViewHolder {
    public SizedViewHolder(View itemView, BaseNewsViewHolder.OnBadgeMovedListener onBadgeMovedListener) {
        super(itemView, onBadgeMovedListener);
    }

    @Override
    protected void applyItemSize(PatternAdapter.Cell cell) {
        // Assumes the item view already carries layout params from inflation into its parent;
        // otherwise this would be null.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = cell.width;
        layoutParams.height = cell.height;
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    protected void applyImageSize(PatternAdapter.Cell cell) {
        ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();
        imageLayoutParams.width = cell.imageWidth;
        imageLayoutParams.height = cell.imageHeight;
        image.setLayoutParams(imageLayoutParams);
    }
}
