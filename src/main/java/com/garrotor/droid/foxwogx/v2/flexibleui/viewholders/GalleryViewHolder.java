/*
 * Binds a gallery tile: title, optional date, badge, video and gallery overlays, and a thumbnail
 * loaded from the cell's image URL. Text and badge are set only for a ContentItem. For any other
 * object bind still sets the overlays, image, size and styles, and passes a null item to
 * applyItemStyle and loadImage. The item takes the cell size and the image takes the cell's image
 * size; on tablets the image is then narrowed to half the cell width. The image box is hidden when
 * there is no URL and made visible again on the next ContentItem bind.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrotor.capi.ContentItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.StaticTextView;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.fragments.BadgeBinder;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssFrameLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssStyler;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;

public class GalleryViewHolder extends CssViewHolder {

    protected RelativeLayout badgeContainer;
    protected LinearLayout textBox;
    protected StaticTextView titleText;
    protected CssTextView dateText;
    protected CssFrameLayout imageBox;
    protected CssImageView imageView;
    protected ViewStub videoOverlay;
    protected ViewStub galleryOverlay;
    protected CssViewTypeRelativeLayout viewTypeParent;

    public GalleryViewHolder(View itemView) {
        super(itemView);
        badgeContainer = itemView.findViewById(R.id.badgePlaceholder);
        textBox = (LinearLayout) itemView.findViewById(R.id.textBox);
        titleText = itemView.findViewById(R.id.textNews);
        dateText = (CssTextView)itemView.findViewById(R.id.textNewsDate);
        imageBox = (CssFrameLayout) itemView.findViewById(R.id.imgBox);
        imageView = (CssImageView) itemView.findViewById(R.id.imgIcon);
        // The image starts at the thumbnail size given by VerveUtils, using FrameLayout params.
        // bind overwrites width and height when a URL is present.
        ViewGroup.LayoutParams imgParams = new FrameLayout.LayoutParams(VerveUtils.getThumbnailWidth(), VerveUtils.getThumbnailHeight());
        imageView.setLayoutParams(imgParams);
        videoOverlay = (ViewStub)itemView.findViewById(R.id.imgVideoOverlay);
        galleryOverlay = (ViewStub)itemView.findViewById(R.id.imgGalleryOverlay);
        viewTypeParent = (CssViewTypeRelativeLayout) itemView.findViewById(R.id.viewTypeParent);
    }

    public void bind(final Object item, final PatternAdapter.Cell cell, boolean isGallery, boolean isVideo, boolean withDate) {
        ContentItem contentItem = null;
        if (item instanceof ContentItem) {
            contentItem = (ContentItem) item;
            titleText.setText(contentItem.getTitle());
            // When withDate is false the date is both cleared and hidden, so a reused holder shows
            // no stale date.
            dateText.setText(withDate ? VerveUtils.formatDate(contentItem.getPubDate()) : "");
            dateText.setVisibility(withDate ? View.VISIBLE : View.GONE);
            // This undoes the GONE left by an earlier bind that had no image URL.
            if (imageBox.getVisibility() != View.VISIBLE) {
                imageBox.setVisibility(View.VISIBLE);
            }
            BadgeBinder.bindBadge(contentItem, badgeContainer, false);
        }

        videoOverlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        galleryOverlay.setVisibility(isGallery ? View.VISIBLE : View.GONE);

        String url = cell.imageUrl;
        // Clearing the drawable first keeps a recycled holder from showing the previous item's
        // image while the new one loads, or when there is no URL.
        imageView.setImageDrawable(null);

        CssStyler.setImageScale(cell.cropped, imageView);

        applyCssStyles();
        CssViewHolder.styler.applyItemStyle(viewTypeParent, contentItem);

        // Null and empty URLs are treated alike and hide the whole image box; the image's own
        // params then keep their earlier values.
        if (url != null && url.length() != 0) {
            imageView.getLayoutParams().width = cell.imageWidth;
            imageView.getLayoutParams().height = cell.imageHeight;
            VerveUtils.loadImage(contentItem, imageView, url);
        } else {
            imageBox.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
        params.width = cell.width;
        params.height = cell.height;
        this.itemView.setLayoutParams(params);

        // Example: on a tablet a 1200 px wide cell gives a 600 px image width, replacing the width
        // set above. The height is not changed.
        if (VerveUtils.isTablet()) {
            ViewGroup.LayoutParams imgParams = imageView.getLayoutParams();
            imgParams.width = cell.width / 2;
            imageView.setLayoutParams(imgParams);
        }

    }

    @Override
    protected void applyCssStyles() {
        styler.applyViewStyles(viewTypeParent, titleText, dateText, imageView, videoOverlay, galleryOverlay, imageBox);
    }

    @Override
    public boolean isStyled() {
        return true;
    }
}
