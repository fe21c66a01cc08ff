/*
 * Reports its measured size to a single listener after each measure pass, but only when the width
 * or height differs from the last reported pair. Repeated layouts at the same size therefore stay
 * silent.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MeasureNotifyingFrameLayout extends FrameLayout {
    private MeasureListener measureListener;

    /**
     * -1 can never equal a measured size, so the first measure pass with a listener set always
     * notifies.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;

    public interface MeasureListener {
        public void onMeasured(int width, int height);
    }

    public MeasureNotifyingFrameLayout(Context context) {
        super(context);
    }

    public MeasureNotifyingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureNotifyingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without a listener the size is not recorded, so a listener set later still hears the
        // next measurement.
        if (measureListener != null) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();

            if (lastWidth != w || lastHeight != h) {
                lastWidth = w;
                lastHeight = h;
                measureListener.onMeasured(w, h);
            }
        }
    }

    public void setMeasureListener(MeasureListener listener) {
        this.measureListener = listener;
    }
}
