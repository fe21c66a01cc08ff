/*
 * Extends the article card with a plain-text body. bind sets the body text and then lets the
 * parent bind the title, author, action controls and sizes. Styling adds the body view to the
 * parent's styles.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.StaticTextView;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssRelativeLayout;

public class ArticleBodyViewHolder extends ArticleViewHolder {

    private StaticTextView bodyText;

    public ArticleBodyViewHolder(View itemView, BaseNewsViewHolder.OnBadgeMovedListener listener) {
        super(itemView, listener);
        bodyText = itemView.findViewById(R.id.body);
    }

    @Override
    public void bind(final ContentItem item, final DisplayBlock block, final PatternAdapter.Cell cell,
                     boolean showBadge, boolean showDateline, boolean showByLine, BaseActivity activity) {
        // The body is set before super.bind, so it is already in place when the parent bind runs.
        bodyText.setText(item.getPlainText());
        super.bind(item, block, cell, showBadge, showDateline, showByLine, activity);

    }

    @Override
    protected void applyCssStyles() {
        super.applyCssStyles();
        // The cast requires the inherited viewTypeParent to be a CssRelativeLayout; any other view
        // type throws a ClassCastException here.
        styler.applyViewStyle((CssRelativeLayout) viewTypeParent, bodyText);
    }

}
