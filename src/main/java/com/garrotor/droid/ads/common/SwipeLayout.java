package com.garrotor.droid.ads.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row whose front part (the last child) slides aside to show the back part (the first child,
 * e.g. a delete button at the row's end). open() slides the front by the back part's width,
 * close() slides it back.
 */
public class SwipeLayout extends FrameLayout {

    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_MIDDLE = 1;
    public static final int STATUS_OPEN = 2;

    private static final long DURATION_MS = 200;

    private int openStatus = STATUS_CLOSED;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * STATUS_CLOSED, STATUS_MIDDLE while sliding, or STATUS_OPEN.
     */
    public int getOpenStatus() {
        return openStatus;
    }

    public void open() {
        if (getChildCount() < 2) {
            return;
        }
        View back = getChildAt(0);
        int distance = back.getWidth() > 0 && back.getWidth() < getWidth() ? back.getWidth() : getWidth() / 3;
        // On a right-to-left layout the back part sits at the start, so the front moves right.
        slideTo(getLayoutDirection() == LAYOUT_DIRECTION_RTL ? distance : -distance, STATUS_OPEN);
    }

    public void close() {
        if (getChildCount() < 2) {
            return;
        }
        slideTo(0, STATUS_CLOSED);
    }

    private void slideTo(float x, final int endStatus) {
        View front = getChildAt(getChildCount() - 1);
        front.animate().cancel();
        openStatus = STATUS_MIDDLE;
        front.animate().translationX(x).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    openStatus = endStatus;
                }
            }
        }).start();
    }
}
