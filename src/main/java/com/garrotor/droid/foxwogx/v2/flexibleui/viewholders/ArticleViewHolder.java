/*
 * Binds an article card with save, unsave and share controls, an author line, a header, a footer
 * and a photo area, on top of SizedViewHolder. bind sets the author text and wires the three
 * controls through PatternViewHolderHelper. It then delegates to the parent bind with the cell and
 * display flags. The applyItemSize and applyImageSize overrides pin fixed-size cells to the cell
 * size and fit the image into the height left after measuring the header and footer. Styling
 * passes the view-type parent, photo area, title, date, author, image and overlays to the shared
 * styler in one call.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternAdapter;
import com.garrotor.droid.adwrapper.v2.flexibleui.PatternViewHolderHelper;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;

public class ArticleViewHolder extends SizedViewHolder {

    private View saveButton;
    private View unsaveButton;
    private View shareButton;
    private CssTextView authorText;
    private View header;
    private View footer;
    private FrameLayout photoParent;

    public ArticleViewHolder(View itemView, BaseNewsViewHolder.OnBadgeMovedListener listener) {
        super(itemView, listener);
        saveButton = itemView.findViewById(R.id.btn_save);
        unsaveButton = itemView.findViewById(R.id.btn_unsave);
        shareButton = itemView.findViewById(R.id.btn_share);
        authorText = itemView.findViewById(R.id.author);
        header = itemView.findViewById(R.id.header);
        footer = itemView.findViewById(R.id.footer);
        photoParent = itemView.findViewById(R.id.photoParent);
    }

    public void bind(final ContentItem item, final DisplayBlock block, final PatternAdapter.Cell cell,
                     boolean showBadge, boolean showDate, boolean showAuthor, BaseActivity activity) {
        authorText.setText(item.getCreator());
        // header and footer are looked up again on every bind, so applyImageSize measures whatever
        // views the item view holds at that time.
        header = itemView.findViewById(R.id.header);
        footer = itemView.findViewById(R.id.footer);

        PatternViewHolderHelper.bindItemClicks(item, block, saveButton, unsaveButton, shareButton, activity);
        super.bind(item, cell, showBadge, showDate, showAuthor);
    }

    @Override
    protected void applyItemSize(PatternAdapter.Cell cell) {
        // Cells that are not fixed-size leave the item's layout params untouched.
        if (cell.fixedSize) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = cell.width;
            layoutParams.height = cell.height;
            this.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void applyCssStyles() {
        styler.applyViewStyles(viewTypeParent, photoParent, title, date, authorText, image, videoOverlay, galleryOverlay);
    }

    @Override
    protected void applyImageSize(PatternAdapter.Cell cell) {
        if (cell.fixedSize) {
            // Width is forced to the cell width and height is left unspecified, so the measured
            // height is the header's natural height at that width.
            header.measure(View.MeasureSpec.makeMeasureSpec(cell.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int headerHeight = header.getMeasuredHeight();
            footer.measure(View.MeasureSpec.makeMeasureSpec(cell.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int footerHeight = footer.getMeasuredHeight();

            // shrink the image when it does not fit between header and footer
            if (cell.imageHeight > cell.height - (headerHeight + footerHeight)) {
                ViewGroup.LayoutParams params = image.getLayoutParams();
                // Example: with a cell height of 600, a header of 100, a footer of 80 and an image
                // 800 wide by 500 high, 500 exceeds 420. The height becomes 420 minus 12 dp; if 12
                // dp converts to 24 px, that gives 396.
                params.height = cell.height - (headerHeight + footerHeight) - VerveUtils.dpToPx(12, header.getContext());

                // The float cast keeps the ratio fractional. In the example, 396/500 gives 0.792,
                // so the width becomes (int)(800 * 0.792) = 633. Integer division would give 0.
                float heightRatio = params.height / (float) cell.imageHeight;
                params.width = (int) (cell.imageWidth * heightRatio);
                image.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams layoutParams1 = image.getLayoutParams();
                layoutParams1.height = cell.imageHeight;
                layoutParams1.width = cell.imageWidth;
                image.setLayoutParams(layoutParams1);
            }
        } else {
            // Flexible cells take the image size straight from the cell, with no measuring.
            ViewGroup.LayoutParams imgParams = image.getLayoutParams();
            imgParams.width = cell.imageWidth;
            imgParams.height = cell.imageHeight;
            image.setLayoutParams(imgParams);
        }
    }
}
