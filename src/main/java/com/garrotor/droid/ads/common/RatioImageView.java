/*
 * Image view whose measured size follows a fixed aspect ratio: after the normal measure pass it
 * recomputes width from height, or height from width, using ratio as width divided by height. Both
 * settings come from the RatioImageView styleable or from the setters.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.garrotor.droid.core.R;

public class RatioImageView extends AppCompatImageView {

    private boolean adjustWidth;
    /**
     * Width divided by height; the default 1 gives a square.
     */
    private float ratio = 1;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }


    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RatioImageView, 0, 0);

        try {
            // Attribute index 0 with value 0 selects width adjustment, any other value height
            // adjustment; the code-only constructor leaves height adjustment.
            int adjustedDimension = a.getInteger(0, 0);
            adjustWidth = adjustedDimension == 0;
            ratio = a.getFloat(1, 1);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (adjustWidth) {
            int height = getMeasuredHeight();

            // Example: ratio 1.5 with height 200 gives width 300; in the other branch, width 300
            // gives height 200.
            setMeasuredDimension((int) (ratio * height), height);
        } else {
            int width = getMeasuredWidth();

            setMeasuredDimension(width, (int) (width / ratio));
        }
    }

    /**
     * Takes effect at the next measure pass; neither setter requests layout.
     */
    public void setAdjustWidth(boolean adjustWidth) {
        this.adjustWidth = adjustWidth;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
