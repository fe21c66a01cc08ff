/*
 * Binds a byline cell. On top of the sized title, date and image binding it inherits, it shows the
 * item's creator (or a media item's caption) in an underlined author view. It also adds byline
 * styling after the base styles. The constructor anchors the video overlay stub to the left edge.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.MediaItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssView;

public class AuthorViewHolder extends SizedViewHolder {
    private CssTextView authorView;
    private CssView underlineView;

    public AuthorViewHolder(View itemView, OnBadgeMovedListener onBadgeMovedListener) {
        super(itemView, onBadgeMovedListener);

        // The video overlay stub may be absent from this layout. The cast assumes that when it
        // exists, its parent is a FrameLayout.
        if (videoOverlay != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoOverlay.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            videoOverlay.setLayoutParams(lp);
        }

        authorView = itemView.findViewById(R.id.author);
        underlineView = itemView.findViewById(R.id.underineLine);
    }

    @Override
    public void bind(Object item, PatternAdapter.Cell position, boolean showGalleryOverlay, boolean showVideoOverlay, boolean showDate) {
        super.bind(item, position, showGalleryOverlay, showVideoOverlay, showDate);

        if (item instanceof ContentItem){
            authorView.setText(((ContentItem) item).getCreator());
        }
        else if (item instanceof MediaItem){
            authorView.setText(((MediaItem) item).getCaption());
        }

        // The underline flag is ORed into the existing flags rather than replacing them, so other
        // paint flags survive. Repeating this on every bind of a recycled view changes nothing
        // further.
        authorView.setPaintFlags(authorView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // A layout without an image view gets an opaque white cell background instead.
        if (image == null)
            viewTypeParent.setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    protected void applyCssStyles() {
        super.applyCssStyles();

        // Runs after the base styling, so the byline styles land on top of it. Because the base
        // bind calls applyCssStyles, this runs inside super.bind, before the author text is set.
        styler.styleBylineCell(viewTypeParent, authorView, date, underlineView);
    }
}
