/*
 * Draws a string as wrapped lines through a cached StaticLayout, showing only as many lines as fit
 * its measured height. The constructor reads text, size, color, style, line limit and gravity from
 * XML attributes through the setters. onMeasure sizes the view from the text, padding and line
 * limit, stores how many whole lines fit in visibleLines, and clears the layout cache so onDraw
 * rebuilds it at the real width. onDraw walks those lines, ellipsizing the last one when text is
 * cut off, and hands each to drawTextLine, which draws it in runs and leaves out characters that
 * are neither spaces nor graphic.
 */
package si.garratia.inuit.android.text;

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
import android.view.Gravity;
import android.view.View;

import si.garratia.inuit.android.R;

/**
 * A view that draws plain text with a {@link StaticLayout}, limited to the
 * lines that fit into its measured height.
 */
public class StaticTextView2 extends View {
    /**
     * Shared by measuring, layout building and drawing, so the text setters affect all three;
     * anti-aliasing is on from the start.
     */
    private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Passed to each StaticLayout built; changing it alone neither drops the cached layout nor
     * requests a new layout.
     */
    private boolean includeFontPadding = true;
    /**
     * Only CENTER_HORIZONTAL and CENTER are acted on in drawTextLine; any other value draws from
     * the left padding.
     */
    private int gravity;
    /**
     * Cache for buildLayout. It is cleared when the text changes and at the start and end of every measure.
     */
    private StaticLayout layout;
    /**
     * Only values above zero cap the measured height; the -1 default and zero leave it uncapped.
     */
    private int maxLines;
    private String text;
    /**
     * Whole lines that fit in the content height, set by onMeasure and read by onDraw, so drawing
     * before any measure shows no lines.
     */
    private int visibleLines;

    public StaticTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaticTextView);

        String text = a.getString(R.styleable.StaticTextView_android_text);
        if (text != null) {
            setText(text);
        }
        setIncludeFontPadding(a.getBoolean(R.styleable.StaticTextView_android_includeFontPadding, true));
        setTextSize(a.getDimensionPixelSize(R.styleable.StaticTextView_android_textSize, 15));
        setTextColor(a.getInt(R.styleable.StaticTextView_android_textColor, Color.BLACK));
        setTextStyle(a.getInt(R.styleable.StaticTextView_android_textStyle, Typeface.NORMAL));
        setMaxLines(a.getInt(R.styleable.StaticTextView_android_maxLines, -1));
        setGravity(a.getLayoutDimension(R.styleable.StaticTextView_android_gravity, Gravity.LEFT));

        a.recycle();
    }

    /**
     * Returns the cached layout whatever width is passed, so a caller that needs a given width
     * must clear layout first, as onMeasure does. A negative width, as when padding exceeds the
     * view width, becomes 0 because Layout rejects negative widths; null text lays out as an empty
     * string.
     */
    private StaticLayout buildLayout(int right) {
        if (layout != null) {
            return layout;
        }
        if (right < 0) {
            right = 0;
        }

        layout = new StaticLayout(text == null ? "" : text, 0, text == null ? 0 : text.length(), paint, right, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                includeFontPadding);
        return layout;
    }

    private void setGravity(int newGravity) {
        gravity = newGravity;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int maxWidth = getWidth() - paddingLeft - getPaddingRight();

        StaticLayout layout = buildLayout(maxWidth);
        int layoutLineCount = layout.getLineCount();
        // Capped by both the lines that fit the height and the lines the text has: 3 visible and 5
        // laid out draws 3 and sets addEllipsis.
        int lineCount = Math.min(visibleLines, layoutLineCount);

        boolean addEllipsis = layoutLineCount > lineCount;

        CharSequence textToDraw = layout.getText();

        for (int lineNumber = 0; lineNumber < lineCount; lineNumber++) {
            int lineStart = layout.getLineStart(lineNumber);
            // getLineBounds returns the line's baseline, used as the y where the text is drawn.
            int lineBottom = layout.getLineBounds(lineNumber, null);
            int lineEnd;
            // The last drawn line takes all remaining text up to the layout's end and ellipsizes
            // it at the end to the content width; textToDraw is swapped for that result, which is
            // why lineStart resets to 0.
            if (addEllipsis && lineNumber + 1 == lineCount) {
                CharSequence elippsisedText = TextUtils.ellipsize(textToDraw.subSequence(lineStart, layout.getLineEnd(layoutLineCount - 1)),
                        paint, maxWidth, TextUtils.TruncateAt.END);
                lineStart = 0;
                lineEnd = elippsisedText.length();
                textToDraw = elippsisedText;
            } else {
                lineEnd = layout.getLineEnd(lineNumber);
            }
            drawTextLine(canvas, textToDraw, lineStart, lineEnd, paddingLeft, lineBottom, gravity, maxWidth, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horisontalSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int verticalSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Dropping the cache makes buildLayout wrap at the width measured in this pass rather than
        // a stale one.
        layout = null;

        int horisontalSize;
        if (horisontalSpecMode == MeasureSpec.EXACTLY) {
            horisontalSize = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Width of the whole text on one line plus padding; AT_MOST caps it at the parent's
            // limit, which then makes the layout wrap.
            horisontalSize = (int) Layout.getDesiredWidth(text == null ? "" : text, paint)
                    + getPaddingLeft() + getPaddingRight();
            if (horisontalSpecMode == MeasureSpec.AT_MOST) {
                horisontalSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), horisontalSize);
            }
        }
        // getFontMetricsInt returns the font's recommended line spacing, used below to count
        // visible lines.
        int lineHeight = paint.getFontMetricsInt(null);
        int verticalSize;
        if (verticalSpecMode == MeasureSpec.EXACTLY) {
            verticalSize = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            int modeSizeToUseForMeasure;

            StaticLayout layout = buildLayout(horisontalSize - getPaddingLeft() - getPaddingRight());

            // Note: We also look at if we have too many lines which should be
            // limited by 'maxLines'.
            if (verticalSpecMode == MeasureSpec.AT_MOST) {
                modeSizeToUseForMeasure = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                modeSizeToUseForMeasure = Integer.MAX_VALUE;
            }

            // With maxLines 2, a 5-line layout whose second line ends at 40 px and padding of 8
            // and 8, the height is capped at 56.
            if (maxLines > 0) {
                int lines = layout.getLineCount();
                if (lines > maxLines) {
                    modeSizeToUseForMeasure = Math.min(
                            layout.getLineBottom(maxLines - 1) + getPaddingBottom() + getPaddingTop(),
                            modeSizeToUseForMeasure);
                }
            }

            int height = layout.getHeight() + getPaddingBottom() + getPaddingTop();

            // The smallest of text height, AT_MOST limit and maxLines cap wins.
            verticalSize = Math.min(modeSizeToUseForMeasure, height);
        }
        if (lineHeight == 0) {
            this.visibleLines = 0;
        } else {
            // Integer division counts only whole lines: 100 px height, 10 px padding on each side
            // and 20 px lines gives 4.
            this.visibleLines = (verticalSize - getPaddingBottom() - getPaddingTop()) / lineHeight;
        }

        setMeasuredDimension(horisontalSize, verticalSize);
        // Cleared again so onDraw builds its layout from the final view width, which may differ
        // from the measured one.
        layout = null;
    }

    public void setCustomTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setIncludeFontPadding(boolean includeFontPadding) {
        this.includeFontPadding = includeFontPadding;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setText(String newText) {
        // Equal non-null text is ignored, but setting null always clears the cache and requests a
        // layout.
        if (newText != null && newText.equals(text)) {
            return;
        }
        this.text = newText;
        layout = null;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setTextStyle(int style) {
        Typeface tf = paint.getTypeface();
        Typeface newTf;
        if (tf == null) {
            newTf = Typeface.defaultFromStyle(style);
        } else {
            newTf = Typeface.create(tf, style);
        }
        paint.setTypeface(newTf);
        // now compute what (if any) algorithmic styling is needed
        int typefaceStyle = newTf != null ? newTf.getStyle() : 0;
        // Styling the typeface lacks is faked on the paint: asking BOLD_ITALIC of a typeface that
        // is only bold leaves need as ITALIC, giving a -0.25 skew and no fake bold.
        int need = style & ~typefaceStyle;
        paint.setFakeBoldText((need & Typeface.BOLD) != 0);
        paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);

        requestLayout();
        invalidate();
    }

    /**
     * Draws the range at baseline bottomMargin, starting at xAdvance or, for centered gravity, at
     * half the space left in maxWidth. Each character that is neither a space nor graphic ends the
     * current run: the run is drawn, x moves by its measured width, and drawing resumes after that
     * character, which is never drawn.
     */
    private static void drawTextLine(Canvas canvas, CharSequence textToDraw, int startIndex, int endIndex, int xAdvance, int bottomMargin,
                                     int gravity, int maxWidth, final Paint paint) {
        if (gravity == Gravity.CENTER_HORIZONTAL || gravity == Gravity.CENTER) {
            xAdvance = (int) ((maxWidth - paint.measureText(textToDraw, startIndex, endIndex)) / 2f);
        }
        int textToDrawStartIndex = startIndex;
        for (int charIndex = startIndex; charIndex < endIndex; charIndex++) {
            char character = textToDraw.charAt(charIndex);
            if (Character.isSpaceChar(character) || TextUtils.isGraphic(character)) {
                // This is a whitespace character or a simple-symbol
                // (letter/number/symbol) - step over it.
                continue;
            }
            // Characters that are neither whitespace nor graphic are not drawn.

            // Render any text that came before this character
            canvas.drawText(textToDraw, textToDrawStartIndex, charIndex, xAdvance, bottomMargin, paint);
            int nextIndex = charIndex + 1;
            if (nextIndex == endIndex) {
                // we are at the end, nothing is left to draw.
                return;
            }
            // Place the xAdvance after the just drawn text
            xAdvance += paint.measureText(textToDraw, textToDrawStartIndex, charIndex);
            // continue with the text after the skipped character.
            textToDrawStartIndex = nextIndex;
        }
        // Render any text that came after the last skipped character
        canvas.drawText(textToDraw, textToDrawStartIndex, endIndex, xAdvance, bottomMargin, paint);
    }
}
