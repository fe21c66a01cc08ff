/*
 * Shows a body text below, or in place of, the inherited title and date, for both ContentItem and
 * MediaItem. The constructor sets the view-type parent's selector to a view element with the
 * classes collection-cell, body-below-photo and light, and styling resolves rules against that
 * selector. bind lets the parent bind first, then sets the body. It then switches between a
 * two-line summary without title and date and a full-length body with the title shown.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.MediaItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.StaticTextView;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssRelativeLayout;

public class SummaryViewHolder extends HiddenTextViewHolder {

    private StaticTextView bodyText;

    public SummaryViewHolder(View itemView, BaseNewsViewHolder.OnBadgeMovedListener listener) {
        super(itemView, listener);

        bodyText = itemView.findViewById(R.id.body);
        
        // Set once per holder, so every bind and style pass of this holder uses the same selector.
        viewTypeParent.setElement(StyleSelector.ofTagAndClasses("view", "collection-cell body-below-photo light"));
    }

    @Override
    protected void applyCssStyles() {
        super.applyCssStyles();
        styler.applyViewStyle((CssRelativeLayout) viewTypeParent, bodyText);
    }

    @Override
    public void bind(final Object item, final PatternAdapter.Cell cell, boolean showBadge, boolean showDate, boolean showAuthor, boolean showItemsText) {
        //choose whether to bind style for ContentItem or MediaItem
        super.bind(item, cell, showBadge, showDate, showAuthor);

        if(item instanceof ContentItem){
            bodyText.setText(((ContentItem) item).getPlainText());
            // Summary mode hides both title and date. Full mode shows the title again but does not
            // change the date's visibility.
            if(showItemsText){ //summary
                bodyText.setMaxLines(2);
                title.setVisibility(View.GONE);
                date.setVisibility(View.GONE);
            } else {
                bodyText.setMaxLines(Integer.MAX_VALUE);
                title.setVisibility(View.VISIBLE);
            }
        } else if (item instanceof MediaItem) {
            // A MediaItem always hides title and date and shows its caption as the body, with the
            // max-line limit left as an earlier bind set it.
            title.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            bodyText.setText(((MediaItem)item).getCaption());
        }
    }
}
