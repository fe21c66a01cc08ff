/*
 * Shows the position within a set of pages, either as a row of circular dots or, when the dots
 * would not fit, as a text label of the form "N of M". configure must run first: it stores the
 * page count, sets the background, chooses dots or label from the available width and adds the
 * child views. setCurrentPage then only updates those children. Each dot is an inner view that
 * draws a filled circle whose size and color depend on whether it is selected, and a flexible UI
 * setting can override those colors.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;

import java.util.Locale;

/**
 * Page indicator intended for use with <code>ViewPager</code>. <br/>
 * Selected page is indicated with a circled <code>View</code>. <br/>
 * In case we need to show too many items, we display a text label of format 'selected' of 'total'
 */
public class PageIndicator extends LinearLayout {
    /**
     * Gap between neighbouring dots, used both as each dot's right margin and in the width budget
     * in configure.
     */
    private static final int SPACING_DP = 8;
    /** Page label */
    private CssTextView pageLabel;
    private int dotSpacingPx;
    /**
     * Set by configure and 0 before it, so setCurrentPage throws for any non-negative index until
     * configure has run.
     */
    private int pageCount;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicator(Context context) {
        super(context);
    }

    private void addPageLabel(Context context) {
        pageLabel = new CssTextView(context);
        pageLabel.setElement(StyleSelector.ofTagAndClass("label", "paging"));
        Resources resources = getResources();
        pageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.details_media_items_indicator_font_size));
        pageLabel.setGravity(Gravity.CENTER);

        int textColor = ContextCompat.getColor(context, R.color.appv3_article_media_indicator_text_color);
        pageLabel.setTextColor(textColor);
        pageLabel.applyStyle(VerveApplication.getInstance().getFlexibleUi()
                .getIndicatorLabelStyle(context.getApplicationContext()));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(pageLabel, layoutParams);
    }

    private void addDots(Context context, int selectedPage) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        for (int i = 0; i < pageCount; i++) {
            Dot dot = new Dot(context);
            int white = ContextCompat.getColor(context, R.color.appv3_article_media_indicator_unselected_color);
            int yellow = ContextCompat.getColor(context, R.color.appv3_article_media_indicator_selected_color);
            dot.setColors(white, yellow);
            dot.setSelected(i == selectedPage);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(layoutParams);
            // Only dots before the last get a right margin, so gaps fall between dots and not
            // after the row: 5 pages give 4 gaps.
            if (i < (pageCount - 1)) {
                dotParams.rightMargin = dotSpacingPx;
            }
            addView(dot, dotParams);
        }
    }

    private void updateDots(int selectedPage) {
        // Every child is cast to Dot; this method is reached only when pageLabel is null, which
        // means configure added dots rather than the label.
        int pages = getChildCount();
        for (int i = 0; i < pages; i++) {
            Dot dot = (Dot) getChildAt(i);
            dot.setSelected(i == selectedPage);
        }
    }

    public void configure(Context context, int pageCount, int imageWidth, int currentPage) {
        setGravity(Gravity.CENTER);
        this.pageCount = pageCount;
        int solidBackground = ContextCompat.getColor(context, R.color.appv3_article_media_indicator_background);
        Integer flexibleBackground = VerveApplication.getInstance().getFlexibleUi()
                .getIndicatorBackgroundColor(context.getApplicationContext());
        // A non-null flexible UI color replaces the resource background color.
        int backgroundColor = solidBackground;
        if (flexibleBackground != null) {
            backgroundColor = flexibleBackground;
        }
        setBackgroundColor(backgroundColor);
        dotSpacingPx = VerveUtils.dpToPx(SPACING_DP, context);

        int unselectedImageSize = VerveUtils.dpToPx(10, context);
        int itemSize = unselectedImageSize + dotSpacingPx;
        // only 80% of the image width is used for the dots
        int dotsBudget = (int) ((imageWidth * 0.8f + unselectedImageSize) / itemSize);
        boolean showPageLabel = this.pageCount > dotsBudget;
        if (showPageLabel) {
            addPageLabel(context);
            // The label is 1-based: currentPage 0 of 12 pages reads "1 of 12".
            pageLabel.setText(String.format(Locale.US, "%d of %d", currentPage + 1, this.pageCount));
        } else {
            addDots(context, currentPage);
        }
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        if (currentPage >= pageCount) {
            throw new IndexOutOfBoundsException("ViewPager Indicator");
        }
        CharSequence labelText;
        // A non-null pageLabel means configure chose the label, so its text is refreshed;
        // otherwise the dots are reselected.
        if (pageLabel != null) {
            labelText = String.format(Locale.US, "%d of %d", currentPage + 1, pageCount);
            pageLabel.setText(labelText);
        } else {
            updateDots(currentPage);
        }
    }

    private class Dot extends View {
        private static final int UNSELECTED_SIZE_DP = 8;
        private static final int SELECTED_SIZE_DP = 10;
        private int selectedSizePx;
        private int unselectedSizePx;
        /** Diameter of the drawn circle */
        int radius;
        /**
         * Used for both circle coordinates; at half the selected size it keeps a dot of either
         * size centered in the square set in onMeasure.
         */
        int center;
        Paint paint;
        /**
         * Both start fully transparent until setColors or a flexible UI override supplies a color.
         */
        private int selectedColor = 0x00000000;
        private int unselectedColor = 0x00FFFFFF;

        public Dot(Context context, AttributeSet attrs) {
            super(context, attrs);
            loadSizes(context);
            updateAppearance(false);
        }

        public Dot(Context context) {
            super(context);
            loadSizes(context);
            updateAppearance(false);
        }

        private void loadSizes(Context context) {
            selectedSizePx = VerveUtils.dpToPx(SELECTED_SIZE_DP, context);
            unselectedSizePx = VerveUtils.dpToPx(UNSELECTED_SIZE_DP, context);
            center = selectedSizePx / 2;
        }

        public void setColors(int unselected, int selected) {
            unselectedColor = unselected;
            selectedColor = selected;
            loadColors();
        }

        /**
         * Reloads the overrides first, then creates the paint on first use, since both
         * constructors call this before setColors.
         */
        private void updateAppearance(boolean selected) {
            loadColors();
            if (paint == null) {
                paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setAntiAlias(true);
            }
            if (selected) {
                radius = selectedSizePx;
                paint.setColor(selectedColor);
            } else {
                radius = unselectedSizePx;
                paint.setColor(unselectedColor);
            }
            // Size and color change together, so both a relayout and a redraw are requested.
            requestLayout();
            invalidate();
        }

        /**
         * Non-null flexible UI colors overwrite these fields on every call, so they take
         * precedence over whatever setColors supplied.
         */
        private void loadColors() {
            Integer selectedOverride = VerveApplication.getInstance().getFlexibleUi()
                    .getIndicatorSelectedColor(getContext().getApplicationContext());
            if (selectedOverride != null) {
                selectedColor = selectedOverride;
            }
            Integer unselectedOverride = VerveApplication.getInstance().getFlexibleUi()
                    .getIndicatorUnselectedColor(getContext().getApplicationContext());
            if (unselectedOverride != null) {
                unselectedColor = unselectedOverride;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Halving gives the actual radius, so a selected dot fills the whole measured square.
            canvas.drawCircle(center, center, radius / 2, paint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Every dot takes the selected size whatever the parent offers, so changing the
            // selection never changes the row's width.
            setMeasuredDimension(selectedSizePx, selectedSizePx);
        }

        @Override
        public void setSelected(boolean selected) {
            updateAppearance(selected);
        }

    }
}
