/*
 * Scroll view that reports its own scroll and size changes to a single optional listener, after
 * the base class has handled them. setVideoIsPlaying() posts a one-pixel scroll up and back down,
 * so that listener receives fresh scroll callbacks without the content ending up moved.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

public class DetailsScrollView extends ScrollView {
    /**
     * Receives each scroll offset change and each size change of the view, in the order the base
     * class reports them.
     */
    public interface ScrollListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);

        void onSizeChanged(DetailsScrollView v, int w, int h, int oldw, int oldh);

    }

    private ScrollListener listener;
    DisplayMetrics dm;

    public DetailsScrollView(Context context) {
        super(context);
        dm = getResources().getDisplayMetrics();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolling works as normal and nothing is forwarded.
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }


    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops forwarding.
     */
    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    public DetailsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dm = getResources().getDisplayMetrics();
    }

    public DetailsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dm = getResources().getDisplayMetrics();
    }

    /**
     * Nudges the scroll position by one pixel up and back so that listeners get a scroll update
     *
     * @param on whether the video is playing or not (not used)
     */
    public void setVideoIsPlaying(boolean on) {
        // new Handler() binds to the calling thread's Looper, so the nudge runs after the current
        // work on that thread. Each scrollBy call that actually moves the view triggers
        // onScrollChanged, and so the listener.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollBy(0, -1);
                scrollBy(0, 1);
            }
        });
    }
}
