/*
 * Base holder for news cells. The constructor finds the shared child views once. bind fills title,
 * date, badge and image from a ContentItem, or only the title from a MediaItem's caption, then
 * applies CSS styles, overlays, sizes and the image load in that order. Subclasses supply the size
 * rules through applyItemSize and applyImageSize. Overlay shifts around sponsored or premium
 * badges happen on the next pre-draw and are reported to an optional listener. The listener is
 * held weakly, so this holder does not keep it alive.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.MediaItem;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.StaticTextView;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssLinearLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssStyler;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssViewTypeRelativeLayout;
import com.garrotor.droid.foxwogx.v2.fragments.BadgeBinder;

import java.lang.ref.WeakReference;

public abstract class BaseNewsViewHolder extends CssViewHolder {
    protected CssViewTypeRelativeLayout viewTypeParent;
    protected StaticTextView title;
    protected CssTextView date;
    protected CssImageView image;
    protected ViewStub videoOverlay;
    protected ViewStub galleryOverlay;
    protected RelativeLayout badgePlaceholder;
    protected CssLinearLayout titleAndDate;
    /**
     * URL last put into the image view. It lets a rebind of the same image keep the current
     * drawable instead of reloading it.
     */
    protected String imageUrl;
    /**
     * Stays null when no listener was given, which also turns adjustBadgeMargin into a no-op.
     */
    private WeakReference<OnBadgeMovedListener> listener;

    public BaseNewsViewHolder(View itemView, @Nullable OnBadgeMovedListener onBadgeMovedListener) {
        super(itemView);

        title = itemView.findViewById(R.id.textNews);
        date = itemView.findViewById(R.id.textNewsDate);
        image = itemView.findViewById(R.id.imgIcon);
        videoOverlay = itemView.findViewById(R.id.imgVideoOverlay);
        galleryOverlay = itemView.findViewById(R.id.imgGalleryOverlay);
        badgePlaceholder = itemView.findViewById(R.id.badgePlaceholder);
        titleAndDate = itemView.findViewById(R.id.title_and_date);
        viewTypeParent = itemView.findViewById(R.id.viewTypeParent);

        if (onBadgeMovedListener != null)
            listener = new WeakReference<OnBadgeMovedListener>(onBadgeMovedListener);
    }

    @Override
    public boolean isStyled() {
        return true;
    }

    @Override
    protected void applyCssStyles() {
        styler.styleTextBackgroundCell(viewTypeParent, title, date, image, videoOverlay, galleryOverlay, titleAndDate);
    }

    /**
     * For a MediaItem, the date text and item size are left untouched, so a recycled view keeps
     * those from its previous bind. For any other item type, only image scale, styles, image
     * handling and the corner badge run, with contentItem still null.
     */
    public void bind(Object dataItem, PatternAdapter.Cell cell, boolean showGalleryOverlay, boolean showVideoOverlay, boolean showDate) {
        ContentItem contentItem = null;

        if (dataItem instanceof ContentItem) {
            contentItem = (ContentItem) dataItem;
            title.setText(contentItem.getTitle());
            date.setText(showDate ? VerveUtils.formatDate(contentItem.getPubDate()) : "");
            date.setVisibility(showDate ? View.VISIBLE : View.GONE);

            // Item sizing only runs for content items.
            applyItemSize(cell);

            BadgeBinder.bindBadge(contentItem, badgePlaceholder, false);
        }
        else if (dataItem instanceof MediaItem){
            title.setText(((MediaItem) dataItem).getCaption());
        }

        if (image != null)
            CssStyler.setImageScale(cell.cropped, image);

        // applyCssStyles is overridable, so subclass styling runs here in the middle of bind. That
        // is before any code a subclass places after its super.bind call.
        applyCssStyles();

        if (image != null) {
            // Overlay visibility is only set when an image view exists. This relies on both stubs
            // being present in layouts that have an image.
            videoOverlay.setVisibility(showVideoOverlay ? View.VISIBLE : View.GONE);
            galleryOverlay.setVisibility(showGalleryOverlay ? View.VISIBLE : View.GONE);

            // Badge margins are only checked for content items, because the check reads their
            // sponsored and premium flags.
            if (contentItem != null) {
                adjustBadgeMargin(contentItem, videoOverlay, showVideoOverlay);
                adjustBadgeMargin(contentItem, galleryOverlay, showGalleryOverlay);
            }

            applyImageSize(cell);

            // Reload only when there is no drawable or the URL changed. Example: stored "a", cell
            // "a" with a drawable present keeps the image; cell "b" clears it, stores "b" and
            // loads it. Clearing first stops the previous item's picture from showing during the
            // load. An empty or null URL leaves the image cleared.
            if (image.getDrawable() == null || imageUrl == null || !imageUrl.equals(cell.imageUrl)) {
                image.setImageDrawable(null);
                imageUrl = cell.imageUrl;

                if (!TextUtils.isEmpty(imageUrl)) {
                    VerveUtils.loadImage(contentItem, image, imageUrl);
                }
            }
        }

        // Runs for every bind, even when contentItem is null.
        styler.updateCornerBadge(viewTypeParent, contentItem);
    }

    // Moves a top-right overlay below the badge once the badge has been laid out
    private void adjustBadgeMargin(final ContentItem contentItem, final View thumbnail, boolean visible) {
        // All five conditions must hold, or no listener is registered. Each qualifying bind
        // registers a new listener.
        if (visible && (contentItem.isSponsored() || contentItem.isPremium()) && badgePlaceholder != null && viewTypeParent != null && listener != null) {
            viewTypeParent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @SuppressLint("RtlHardcoded")
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself on its first call, so each registration acts
                    // once.
                    viewTypeParent.getViewTreeObserver().removeOnPreDrawListener(this);

                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) thumbnail.getLayoutParams();
                    // By pre-draw time the badge has been measured, so its height is real.
                    int height = badgePlaceholder.getHeight();

                    // Only overlays pinned top-right whose top margin is smaller than the badge
                    // height are pushed. Example: topMargin 8 and badge height 40 give 48. A later
                    // pass then finds 48 ≥ 40 and leaves it alone.
                    if (lp.gravity == (Gravity.RIGHT | Gravity.TOP) &&
                            lp.topMargin < height) {
                        lp.setMargins(lp.leftMargin, lp.topMargin + height, lp.rightMargin, lp.bottomMargin);
                        thumbnail.setLayoutParams(lp);
                        if (listener != null && listener.get() != null)
                            listener.get().onBadgeMoved(getAdapterPosition());
                    }

                    // Returning false cancels this drawing pass, so the cell is not drawn with the
                    // old margin before relayout.
                    return false;
                }
            });
        }
    }

    protected abstract void applyItemSize(PatternAdapter.Cell cell);

    protected abstract void applyImageSize(PatternAdapter.Cell cell);

    public interface OnBadgeMovedListener {
        void onBadgeMoved(int position);
    }
}
