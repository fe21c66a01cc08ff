/*
 * Linear layout that paints a translucent black rounded rectangle over its full measured size
 * before drawing its children, so they appear on a dimmed panel.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Extension of {@link LinearLayout} that draws a translucent rounded background behind its children
 */
public class TransparentPanel extends LinearLayout {
    private Paint backgroundPaint;

    public TransparentPanel(Context context) {
        super(context);
        initPaint();
    }

    public TransparentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        backgroundPaint = new Paint();
        // Alpha 0xA0 (160 of 255) on black, so content behind shows through.
        backgroundPaint.setARGB(0xA0, 0x00, 0x00, 0x00);
        backgroundPaint.setAntiAlias(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        RectF drawRect = new RectF();
        drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The background is painted before super.dispatchDraw(), so children are drawn on top of
        // it. The corner radius is 5 px.
        canvas.drawRoundRect(drawRect, 5, 5, backgroundPaint);
        super.dispatchDraw(canvas);
    }

    /**
     * The given paint replaces the default one and is used for the background on later draws.
     */
    public void setInnerPaint(Paint innerPaint) {
        this.backgroundPaint = innerPaint;
    }
}
