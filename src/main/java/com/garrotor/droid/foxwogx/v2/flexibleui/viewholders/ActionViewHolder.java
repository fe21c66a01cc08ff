/*
 * Binds a content item that carries save, unsave and share controls. The inherited bind fills the
 * title, date and body text. The three control views, found once in the constructor, are then
 * handed with the block and activity to PatternViewHolderHelper.bindItemClicks.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternViewHolderHelper;

public class ActionViewHolder extends NewsBodyViewHolder {

    private View saveButton;
    private View unsaveButton;
    private View shareButton;

    public ActionViewHolder(View itemView) {
        super(itemView);

        // These lookups run once per inflated view, so every later bind reuses the same three
        // references.
        saveButton = itemView.findViewById(R.id.btn_save);
        unsaveButton = itemView.findViewById(R.id.btn_unsave);
        shareButton = itemView.findViewById(R.id.btn_share);
    }

    public void bind(final ContentItem item, final DisplayBlock block, PatternAdapter.Cell cell, boolean isTablet, BaseActivity activity) {
        // The isTablet argument goes into the parent's withDate slot, so the date line is shown
        // only when it is true.
        super.bind(item, cell, isTablet);
        PatternViewHolderHelper.bindItemClicks(item, block, saveButton, unsaveButton, shareButton, activity);
    }

    @Override
    public boolean isStyled() {
        return true;
    }
}
