/*
 * Lightweight text view that lays out a single String with a StaticLayout and draws it line by
 * line. Measuring works out the size, the number of lines that fit and any maxLines cap. Drawing
 * rebuilds the layout at the final width and, when lines don't fit, ellipsizes everything from the
 * last visible line onward into that one line. The current text is also exposed to accessibility
 * services, since this is not a TextView.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssView;

public class StaticTextView extends CssView {
    private String text = "";
    /**
     * maxLines ≤ 0, the default −1 from attributes, means no line cap while measuring.
     */
    private int minLines, maxLines;
    /**
     * Computed in onMeasure() as how many full lines fit in the height, and read by onDraw().
     */
    private int visibleLineCount;
    /**
     * Set on each draw, so isTruncated() reflects the most recent draw pass.
     */
    private boolean truncated;
    private boolean includeFontPadding = true;

    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by measuring and drawing. It does not record the width it was built for, so it is
     * cleared whenever the width or text may have changed.
     */
    private StaticLayout cachedLayout;

    public StaticTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaticTextView);

        // The styleable is shared with StaticTextView2, so its positions are read through the
        // named indices.
        String text = a.getString(R.styleable.StaticTextView_android_text);
        if (text != null) {
            setText(text);
        }

        // The fallbacks are 15 px text size, black colour, normal style and −1 (no limit) for the
        // line counts.
        setTextSize(a.getDimensionPixelSize(R.styleable.StaticTextView_android_textSize, 15));
        setTextColor(a.getInt(R.styleable.StaticTextView_android_textColor, Color.BLACK));
        setTextStyle(a.getInt(R.styleable.StaticTextView_android_textStyle, Typeface.NORMAL));
        setMinLines(a.getInt(R.styleable.StaticTextView_android_minLines, -1));
        setMaxLines(a.getInt(R.styleable.StaticTextView_android_maxLines, -1));
        setIncludeFontPadding(a.getBoolean(R.styleable.StaticTextView_android_includeFontPadding, true));

        a.recycle();

        // The view is not a TextView, so the text and enabled state are put on the accessibility
        // node by hand.
        setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setEnabled(host.isEnabled());
                info.setText(StaticTextView.this.text);
            }
        });
    }


    public boolean isTruncated() {
        return truncated;
    }

    public String getText() {
        return text;
    }

    /**
     * Draws the text between start and end, skipping characters that are neither spaces nor graphic.
     */
    private static void drawRun(Canvas canvas, CharSequence text, int start, int end, int x, int y, Paint paint) {
        // Example: for "ab\ncd" the newline is neither a space nor graphic, so "ab" is drawn, x
        // moves right by its width, and "cd" is drawn after it. The newline itself never renders.
        int runStart = start;
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);

            if (!Character.isSpaceChar(c) && !TextUtils.isGraphic(c)) {
                canvas.drawText(text, runStart, i, x, y, paint);

                int runEnd = i + 1;
                // If the skipped character was the last one, nothing is left to draw.
                if (runEnd == end) {
                    return;
                }

                x += paint.measureText(text, runStart, i);
                runStart = runEnd;
            }
        }

        canvas.drawText(text, runStart, end, x, y, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int textRegionWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        Layout layout = buildLayout(textRegionWidth);

        int layoutLineCount = layout.getLineCount();
        // The layout may hold more lines than fit, or fewer; only the smaller count is drawn.
        int visibleLineCount = Math.min(this.visibleLineCount, layoutLineCount);
        boolean hasTruncatedLines = layoutLineCount > visibleLineCount;
        truncated = hasTruncatedLines;
        CharSequence textToDraw = layout.getText();

        int y = getPaddingTop();
        int x = getPaddingLeft();

        for (int line = 0; line < visibleLineCount; line++) {
            int lineTextStartOffset = layout.getLineStart(line);
            // The returned value is the line's baseline; shifted by the top padding, drawText takes it as y.
            int lineVerticalOffset = y + layout.getLineBounds(line, null);
            if (hasTruncatedLines && line + 1 == visibleLineCount) {
                CharSequence trimmedText =
                        textToDraw.subSequence(lineTextStartOffset, layout.getLineEnd(layoutLineCount - 1));

                CharSequence ellipsized =
                        TextUtils.ellipsize(trimmedText, textPaint, textRegionWidth, TextUtils.TruncateAt.END);

                drawRun(canvas, ellipsized, 0, ellipsized.length(), x, lineVerticalOffset, textPaint);
            } else {
                drawRun(canvas, textToDraw, lineTextStartOffset, layout.getLineEnd(line), x, lineVerticalOffset, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Clearing the cache first makes the layout below match the width chosen in this pass.
        cachedLayout = null;

        int widthSize;
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Without an exact width, the text's full single-line width plus padding is wanted,
            // capped by an AT_MOST limit.
            int desiredWidth =
                    (int) Layout.getDesiredWidth(text, textPaint) + getPaddingLeft() + getPaddingRight();

            if (widthSpecMode == MeasureSpec.AT_MOST) {
                desiredWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), desiredWidth);
            }

            widthSize = desiredWidth;
        }

        // The font's recommended line spacing is used as a fixed line height to count visible
        // lines.
        int lineHeight = textPaint.getFontMetricsInt(null);

        int heightSize;
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            Layout layout = buildLayout(widthSize - getPaddingLeft() - getPaddingRight());

            // UNSPECIFIED leaves the height bounded only by the content and maxLines.
            int innerHeight = Integer.MAX_VALUE;
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                innerHeight = MeasureSpec.getSize(heightMeasureSpec);
            }

            if (maxLines > 0 && layout.getLineCount() > maxLines) {
                int line = maxLines - 1;
                // The bottom of line maxLines − 1 is the bottom of the last allowed line, so the
                // height stops there.
                int contentHeightForMaxLines = layout.getLineBottom(line) + getPaddingBottom() + getPaddingTop();
                innerHeight = Math.min(contentHeightForMaxLines, innerHeight);
            }

            heightSize = Math.min(innerHeight, layout.getHeight() + getPaddingBottom() + getPaddingTop());
        }

        if (lineHeight == 0) {
            // A zero line height would divide by zero, so no lines are drawn.
            visibleLineCount = 0;
        } else {
            // Example: height 100, padding 10 top and 10 bottom, and line height 20 give 4 visible
            // lines.
            visibleLineCount =
                    (heightSize - getPaddingBottom() - getPaddingTop()) / lineHeight;
        }

        setMeasuredDimension(widthSize, heightSize);

        // Cleared again, so onDraw() rebuilds the layout from the actual laid-out width, which may
        // differ from the measured one.
        cachedLayout = null;
    }

    public void setCustomTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setIncludeFontPadding(boolean includeFontPadding) {
        this.includeFontPadding = includeFontPadding;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setMinLines(int minLines) {
        this.minLines = minLines;
    }

    public void setText(String aText) {
        // Null is stored as an empty string, so getText() never returns null.
        if (aText == null) {
            aText = "";
        }

        // Equal text returns early, skipping a relayout and redraw.
        if (this.text.equals(aText)) {
            return;
        }

        this.text = aText;

        cachedLayout = null;

        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    public void setTextStyle(int textStyle) {
        Typeface tf = textPaint.getTypeface();
        if (tf == null) {
            tf = Typeface.defaultFromStyle(textStyle);
        } else {
            tf = Typeface.create(tf, textStyle);
        }

        textPaint.setTypeface(tf);

        int typefaceStyle = tf != null ? tf.getStyle() : 0;
        // Only the style bits the chosen typeface lacks are faked. For example, ITALIC on a
        // typeface without italic sets a −0.25 skew, and BOLD when the typeface is not bold
        // enables fake bold.
        int need = textStyle & ~typefaceStyle;
        textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
        textPaint.setTextSkewX(((need & Typeface.ITALIC) != 0) ? -0.25f : 0f);

        requestLayout();
        invalidate();
    }

    public void setUnderlined(boolean isUnderlined) {
        textPaint.setUnderlineText(isUnderlined);
    }

    private StaticLayout buildLayout(int width) {
        if (cachedLayout != null) {
            return cachedLayout;
        }

        // Line spacing uses multiplier 1 and extra 0. The font padding flag follows
        // includeFontPadding.
        cachedLayout =
                new StaticLayout(text, 0, text.length(),
                        textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, includeFontPadding);

        return cachedLayout;
    }
}
