/*
 * Extends GalleryViewHolder with a body text line. The constructor inflates the body stub and caps
 * the text at four lines when compact. It also swaps the parent's thumbnail-on-left or
 * thumbnail-on-right style selector for the matching with-body variant, so later styling uses
 * those rules. bind sets the body after the base binding.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewStub;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.MediaItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.StaticTextView;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssRelativeLayout;

import java.util.Set;

public class ThumbnailBodyViewHolder extends GalleryViewHolder {
    public StaticTextView body;

    public ThumbnailBodyViewHolder(View itemView) {
        super(itemView);
        ViewStub bodyStub = itemView.findViewById(R.id.bodyStub);
        // A ViewStub can only be inflated once, so this is done once per holder, here in the
        // constructor.
        View bodyView = bodyStub.inflate();
        body = bodyView.findViewById(R.id.body);

        // compact holds the tablet check from CssViewHolder, so the four-line limit applies on
        // tablets.
        if (compact) {
            body.setMaxLines(4);
        }

        // Left is checked first, so an element carrying both classes gets the left variant. An
        // element with neither keeps its selector.
        Set<String> classNames = viewTypeParent.getElement().getClassNames();

        if (classNames.contains("thumbnail-on-left")) {
            viewTypeParent.setElement(StyleSelector.ofTagAndClasses("view", "collection-cell thumbnail-on-left-with-body light"));
        }
        else if (classNames.contains("thumbnail-on-right")) {
            viewTypeParent.setElement(StyleSelector.ofTagAndClasses("view", "collection-cell thumbnail-on-right-with-body light"));
        }
    }

    public void bind(Object dataItem, PatternAdapter.Cell cell, String body, boolean showGalleryOverlay, boolean showVideoOverlay, boolean showDate) {
        super.bind(dataItem, cell, showGalleryOverlay, showVideoOverlay, showDate);

        if (dataItem instanceof ContentItem) {
            // The body argument is used only for content items; media items show their caption and
            // ignore it.
            this.body.setText(body);
        }
        else if (dataItem instanceof MediaItem) {
            this.body.setText(((MediaItem)dataItem).getCaption());
        }
    }

    @Override
    protected void applyCssStyles() {
        super.applyCssStyles();
        // Body styling is added after the inherited styles.
        styler.styleBodyCell((CssRelativeLayout) viewTypeParent, body);
    }
}
