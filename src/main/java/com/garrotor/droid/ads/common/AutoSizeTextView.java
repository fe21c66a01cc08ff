package com.garrotor.droid.ads.common;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that shrinks its text size to fit within the view, down to {@link #MIN_TEXT_SIZE}.
 * Text that still does not fit at that size is truncated and ended with an ellipsis.
 */
public class AutoSizeTextView extends AppCompatTextView {
    /**
     * Sizes here are in pixels: fitText compares this value with getTextSize() and applies it with
     * COMPLEX_UNIT_PX.
     */
    public final static float MIN_TEXT_SIZE = 15f;

    /** Text ellipsis characters */
    private static final String ELLIPSIS = "...";

    /** Flag to force a layout update */
    private boolean needsLayout = false;

    /** The maximum font size */
    private float maxTextSize;

    /** Line spacing multiplier */
    private float lineSpacingMultiplier = 1.0f;

    /** Line spacing extra value */
    private float lineSpacingExtra = 0.0f;

    public AutoSizeTextView(Context context) {
        this(context, null);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Fitting starts from whatever size the attributes or style set, in pixels.
        maxTextSize = getTextSize();
    }

    /**
     * Resizes the text to fit the view
     * 
     * @param viewWidth The width of the view (minus padding)
     * @param viewHeight The height of the view (minus padding)
     */
    private synchronized void fitText(int viewWidth, int viewHeight) {
        CharSequence text = getText();

        // if we are not dealing with any view, we are done
        if (text == null || text.length() == 0 || viewHeight <= 0 || viewWidth <= 0 || maxTextSize == 0) {
            return;
        }

        // apply transformations
        if (getTransformationMethod() != null) {
            // The text is measured as it will be drawn, since a transformation can change its
            // length.
            text = getTransformationMethod().getTransformation(text, this);
        }

        // get paint and its text size
        TextPaint textPaint = getPaint();

        // step the font size down until the text height or width falls below the view's
        float lastFontSize = maxTextSize;
        boolean doesNotFitHeight = false;
        boolean doesNotFitWidth = false;

        // The flags become true once the text is smaller than the view. The loop shrinks the size
        // by one pixel while the text is at least as tall and as wide as the view. Example: with
        // maxTextSize 20 and nothing fitting, sizes 20 down to 15 are measured, the loop ends at
        // 14 and the size is raised back to 15 below.
        while (!doesNotFitWidth && !doesNotFitHeight && lastFontSize >= MIN_TEXT_SIZE) {
            int textHeight = measureHeight(text, textPaint, viewWidth, lastFontSize);
            int textWidth = measureWidth(text, textPaint, viewWidth, lastFontSize);
            doesNotFitHeight = textHeight < viewHeight;
            doesNotFitWidth = textWidth < viewWidth;
            // The size is decremented only when the text did not fit, so on exit it is the size
            // that fits, or one below the minimum when nothing fits.
            if (!doesNotFitWidth && !doesNotFitHeight) {
                lastFontSize--;
            }
        }

        // set all values
        // set text size, even is measured text does not fit in view
        if (lastFontSize < MIN_TEXT_SIZE) {
            lastFontSize = MIN_TEXT_SIZE;
        }

        int textHeight = measureHeight(text, textPaint, viewWidth, lastFontSize);

        /* Truncate text if the text pane is too high
         * This also includes the case when the text does not even fit at minimum size.
         */
        if (textHeight > viewHeight) {
            TextPaint measureTextPaint = new TextPaint(textPaint);
            measureTextPaint.setTextSize(lastFontSize);
            // This layout is built without font padding, unlike the one in measureHeight.
            StaticLayout layout = new StaticLayout(text, measureTextPaint, viewWidth, Layout.Alignment.ALIGN_NORMAL,
                    lineSpacingMultiplier, lineSpacingExtra, false);
            if (layout.getLineCount() > 0) {
                // The line at viewHeight is only partly visible, so the line above it is the last
                // one kept. A result of -1 means not even the first line fits.
                int lastLine = layout.getLineForVertical(viewHeight) - 1;

                if (lastLine < 0) {
                    setText("");
                } else {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = textPaint.measureText(ELLIPSIS);

                    // trim characters from the end of the last line until the ellipsis fits
                    while (viewWidth < lineWidth + ellipseWidth) {
                        // Each pass moves end back one character. The measured span reaches one
                        // character past the prefix that is kept below.
                        lineWidth = textPaint.measureText(text.subSequence(start, --end + 1).toString());
                    }

                    setText(String.format("%s%s", text.subSequence(0, end), ELLIPSIS));
                }
            }
        }

        // This bypasses the override below, so maxTextSize keeps the original size and later
        // fits start from it.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, lastFontSize);
        this.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

        // setText, setTextSize and setLineSpacing above all set the flag. Clearing it last stops
        // the next onLayout from fitting again.
        needsLayout = false;
    }

    /**
     * Figure out the text height
     * 
     * @param text the text to measure
     * @param textPaint the font that must be used to measure the text
     * @param viewWidth the width of the view
     * @param textSize the desired text size
     * @return the needed height in pixels
     */
    private int measureHeight(CharSequence text, TextPaint textPaint, int viewWidth, float textSize) {
        TextPaint measureTextPaint = new TextPaint(textPaint);
        measureTextPaint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, measureTextPaint, viewWidth, Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingExtra, true);
        return layout.getHeight();
    }

    /**
     * Figure out the text width
     * 
     * @param text the text to measure
     * @param textPaint the font that must be used to measure the text
     * @param viewWidth the width of the view
     * @param textSize the desired text size
     * @return the needed width in pixels
     */
    private int measureWidth(CharSequence text, TextPaint textPaint, int viewWidth, float textSize) {
        TextPaint measureTextPaint = new TextPaint(textPaint);
        measureTextPaint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, measureTextPaint, viewWidth, Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingExtra, true);

        return layout.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Refit the text when the layout changed or a refit is pending
        if (changed || needsLayout) {
            // Compound padding also covers drawables, so only the text area is passed.
            fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(), bottom - top
                    - getCompoundPaddingBottom() - getCompoundPaddingTop());
        }

        // The text size is settled before the superclass lays out.
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            // Fitting is deferred to the next onLayout.
            needsLayout = true;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        // This also fires for the setText calls inside fitText.
        needsLayout = true;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
        // These values are kept for the StaticLayouts used in measuring.
        needsLayout = true;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // Any size set from outside becomes the new upper bound for fitting.
        maxTextSize = getTextSize();
        needsLayout = true;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        needsLayout = true;
    }
}
