/*
 * Caps the list's measured height at one third of the device screen height, while the width is
 * measured as the parent asks.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Limits the height of the RecyclerView to at most a third of the screen height.
 * */
public class BreakingNewsRecyclerView extends RecyclerView {

    public BreakingNewsRecyclerView(Context context) {
        super(context);
    }

    public BreakingNewsRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BreakingNewsRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is replaced outright with an AT_MOST bound. For example, a 1920
        // px tall display gives at most 640 px, even when the parent offered more or an exact
        // height. The screen size comes from the system resources, not from the window.
        super.onMeasure(widthMeasureSpec,
                        View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().heightPixels / 3,
                                View.MeasureSpec.AT_MOST));
    }
}
