/*
 * Binds a fixed prompt row. For a ContentItem it shows a search title and a "continue searching
 * online" line in place of the item's own text, then sizes the item to the cell and applies
 * styles. Styling resolves the rules for a section element with class collection-cell under the
 * view-type parent's selector and applies them to that parent. It then colours both title and date
 * white on a dark colour or black on a light one.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrotor.capi.ContentItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.StaticTextView;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSheet;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;

public class NewsViewHolder extends CssViewHolder {

    protected StaticTextView titleText;
    protected CssTextView dateText;
    protected RelativeLayout container;
    protected CssViewTypeRelativeLayout viewTypeParent;

    public NewsViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.textNews);
        dateText = (CssTextView)itemView.findViewById(R.id.textNewsDate);
        viewTypeParent= (CssViewTypeRelativeLayout) itemView.findViewById(R.id.viewTypeParent);
    }

    /**
     * Objects other than a ContentItem leave both texts as they were; only the size and styles
     * change.
     */
    public void bind(final Object item, final PatternAdapter.Cell cell) {

        if (item instanceof ContentItem) {
            titleText.setText(titleText.getContext().getString(R.string.search));
            dateText.setText(R.string.continue_searching_online_);
            dateText.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = cell.width;
        layoutParams.height = cell.height;
        this.itemView.setLayoutParams(layoutParams);

        applyCssStyles();
    }

    @Override
    protected void applyCssStyles() {

        StyleSheet sheet = styler.getStyleSheet();
        // Without a stylesheet the method returns early, so the parent's style and both text
        // colours stay unchanged.
        if (sheet == null) {
            return;
        }

        CssRules.Builder rules = new CssRules.Builder(sheet, styler.getSettings().getTheme());
        rules.tagName("section").className("collection-cell").withSelector(viewTypeParent.getElement());
        CssRules rule = rules.resolve(titleText.getContext().getApplicationContext());
        viewTypeParent.applyStyle(rule);

        // A null colour leaves both text colours as they were, so a reused holder keeps its
        // previous colours.
        Integer color = rule.getColor();
        if (color != null) {
            if (VerveUtils.isDarkColor(color)) {
                titleText.setTextColor(Color.WHITE);
                dateText.setTextColor(Color.WHITE);
            } else {
                titleText.setTextColor(Color.BLACK);
                dateText.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public boolean isStyled() {
        return true;
    }
}
