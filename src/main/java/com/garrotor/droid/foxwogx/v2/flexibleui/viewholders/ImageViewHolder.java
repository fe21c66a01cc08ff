/*
 * Binds an image-only tile. The item takes the cell size and the image takes the cell's image
 * size. The overlays follow the two flags, and a badge is bound when the item is a ContentItem.
 * The last requested URL is kept in imageKey, so a rebind with the same URL and a drawable still
 * present skips clearing and reloading. Sizing and styling run before that check, on every bind.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.garrotor.capi.ContentItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.fragments.BadgeBinder;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssStyler;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;

public class ImageViewHolder extends CssViewHolder {

    public CssImageView imageView;
    public RelativeLayout badgeContainer;
    public ViewStub videoOverlay;
    public ViewStub galleryOverlay;
    protected CssViewTypeRelativeLayout viewTypeParent;
    /**
     * URL last requested for imageView. It is null before the first bind and null or empty after a
     * bind whose cell had no URL.
     */
    public String imageKey;

    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = (CssImageView) itemView.findViewById(R.id.imgIcon);
        videoOverlay = (ViewStub)itemView.findViewById(R.id.imgVideoOverlay);
        galleryOverlay = (ViewStub)itemView.findViewById(R.id.imgGalleryOverlay);
        badgeContainer = itemView.findViewById(R.id.badgePlaceholder);
        viewTypeParent= (CssViewTypeRelativeLayout) itemView.findViewById(R.id.viewTypeParent);
    }

    public void bind(final Object item, final PatternAdapter.Cell cell, boolean showGalleryOverlay, boolean showVideoOverlay) {
        ViewGroup.LayoutParams imgParams = itemView.getLayoutParams();
        imgParams.width = cell.width;
        imgParams.height = cell.height;
        itemView.setLayoutParams(imgParams);
        videoOverlay.setVisibility(showVideoOverlay ? View.VISIBLE : View.GONE);
        galleryOverlay.setVisibility(showGalleryOverlay ? View.VISIBLE : View.GONE);

        ContentItem contentItem = null;
        if (item instanceof ContentItem) {
            contentItem = (ContentItem) item;
            BadgeBinder.bindBadge(contentItem, badgeContainer, false);
        }

        ViewGroup.LayoutParams layoutParams1 = imageView.getLayoutParams();
        layoutParams1.width = cell.imageWidth;
        layoutParams1.height = cell.imageHeight;
        imageView.setLayoutParams(layoutParams1);

        CssStyler.setImageScale(cell.cropped, imageView);

        applyCssStyles();
        CssViewHolder.styler.applyItemStyle(viewTypeParent, contentItem);

        // the same image is already shown
        if (imageView.getDrawable() != null && imageKey != null && imageKey.equals(cell.imageUrl)) {
            return;
        }

        // The image is cleared before loading so a recycled holder does not show the previous
        // picture. With no new URL it stays empty, and imageKey still records that URL.
        imageView.setImageDrawable(null);

        imageKey = cell.imageUrl;
        // TextUtils.isEmpty treats null and "" alike, so neither one starts a load.
        if (!TextUtils.isEmpty(imageKey)) {
            VerveUtils.loadImage(contentItem, imageView, imageKey);
        }
    }

    @Override
    protected void applyCssStyles() {
        styler.applyViewStyles(viewTypeParent, imageView, videoOverlay, galleryOverlay);
    }

    @Override
    public boolean isStyled() {
        return true;
    }
}
