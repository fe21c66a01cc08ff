/*
 * Binds a text tile. A ContentItem sets title, date and badge; a MediaItem sets only its caption
 * as the title. The item is then sized to the cell and styled. NewsBodyViewHolder calls this bind
 * before setting its body, and it extends applyCssStyles with its body view.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.MediaItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.StaticTextView;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.fragments.BadgeBinder;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;

public class NewsTextViewHolder extends CssViewHolder {
    protected StaticTextView titleText;
    protected CssTextView dateText;
    protected RelativeLayout badgeContainer;
    protected CssViewTypeRelativeLayout viewTypeParent;

    public NewsTextViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.textNews);
        dateText = (CssTextView)itemView.findViewById(R.id.textNewsDate);
        badgeContainer = (RelativeLayout) itemView.findViewById(R.id.badgePlaceholder);
        viewTypeParent= (CssViewTypeRelativeLayout) itemView.findViewById(R.id.viewTypeParent);
    }

    public void bind(final Object item, final PatternAdapter.Cell cell, boolean withDate) {

        // Stays null for a MediaItem or any other object, and that null is passed to
        // applyItemStyle below.
        ContentItem contentItem = null;
        if (item instanceof ContentItem) {
            contentItem = (ContentItem) item;
            titleText.setText(contentItem.getTitle());
            dateText.setText(withDate ? VerveUtils.formatDate(contentItem.getPubDate()) : "");
            dateText.setVisibility(withDate ? View.VISIBLE : View.GONE);
            // The date text always ends as the formatted publication date whatever withDate is;
            // withDate decides only its visibility.
            dateText.setText(VerveUtils.formatDate(contentItem.getPubDate()));
            BadgeBinder.bindBadge(contentItem, badgeContainer, false);
        } else if (item instanceof MediaItem) {
            // A MediaItem sets only the title. The date text, date visibility and badge keep
            // whatever an earlier bind left on a reused holder.
            MediaItem mediaItem = (MediaItem) item;
            titleText.setText(mediaItem.getCaption());
        }

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = cell.width;
        layoutParams.height = cell.height;
        this.itemView.setLayoutParams(layoutParams);

        // Styling runs after sizing on every bind, so style changes apply even when the item is
        // neither kind.
        applyCssStyles();
        CssViewHolder.styler.applyItemStyle(viewTypeParent, contentItem);
    }


    @Override
    protected void applyCssStyles() {
        styler.applyViewStyles(viewTypeParent, titleText, dateText);
    }
    @Override
    public boolean isStyled() {
        return true;
    }
}
