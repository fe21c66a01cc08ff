/*
 * Adds a plain-text body below the title and date of NewsTextViewHolder. bind runs the parent bind
 * first and then sets the body. Styling adds the body view to the parent's styles.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;

import com.garrotor.capi.ContentItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.StaticTextView;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssRelativeLayout;

public class NewsBodyViewHolder extends NewsTextViewHolder {

    protected StaticTextView bodyText;

    public NewsBodyViewHolder(View itemView) {
        super(itemView);
        bodyText = itemView.findViewById(R.id.body);
    }

    public void bind(final ContentItem item, final PatternAdapter.Cell cell, boolean withDate) {
        super.bind(item, cell, withDate);
        // The parent bind has already sized the item and applied styles, so the body text is set
        // after styling.
        bodyText.setText(item.getPlainText());
    }

    @Override
    protected void applyCssStyles() {
        super.applyCssStyles();
        // The cast requires viewTypeParent to be a CssRelativeLayout for this layout.
        styler.applyViewStyle((CssRelativeLayout) viewTypeParent, bodyText);
    }

    @Override
    public boolean isStyled() {
        return true;
    }

    }
