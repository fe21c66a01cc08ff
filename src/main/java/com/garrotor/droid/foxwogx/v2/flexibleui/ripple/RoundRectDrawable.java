/*
 * Draws a rounded rectangle as an optional anti-aliased fill plus an optional stroke. Each is
 * skipped when its color is exactly Color.TRANSPARENT. The setters change the paints and call
 * invalidateSelf so the host redraws.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.ripple;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {

    private Paint fillPaint;
    private Paint strokePaint;
    private float cornerRadius;
    private float strokeInset;

    public RoundRectDrawable(int backgroundColor, int strokeColor, float strokeSize, float cornerRadius) {
        initPaints(backgroundColor, strokeColor, strokeSize, cornerRadius);
    }

    private void initPaints(int backgroundColor, int strokeColor, float strokeSize, float cornerRadius) {
        // The stroke is centered on its path, so half its width is kept as an inset that keeps the
        // outer edge inside the bounds.
        strokeInset = strokeSize * 0.5f;
        this.cornerRadius = cornerRadius;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(backgroundColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeSize);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // Only exactly 0 is skipped; a partly transparent color is still drawn.
        if (fillPaint.getColor() != Color.TRANSPARENT) {
            RectF rect = new RectF(bounds);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        }
        if (strokePaint.getColor() != Color.TRANSPARENT) {
            RectF stroked = new RectF();

            // Example: a 4 px stroke gives an inset of 2. Bounds from 0 to 100 then give a path
            // from 2 to 98, and the stroke covers 0 to 4 and 96 to 100, flush with the fill.
            stroked.left = bounds.left + strokeInset;
            stroked.top = bounds.top + strokeInset;
            stroked.right = bounds.right - strokeInset;
            stroked.bottom = bounds.bottom - strokeInset;

            canvas.drawRoundRect(stroked, cornerRadius, cornerRadius, strokePaint);
        }
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidateSelf();
    }

    public void setStrokeWidth(float size) {
        // The inset must follow the new width, or the stroke would spill past or fall short of the
        // bounds.
        strokeInset = size * 0.5f;
        strokePaint.setStrokeWidth(size);
        invalidateSelf();
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }
}
