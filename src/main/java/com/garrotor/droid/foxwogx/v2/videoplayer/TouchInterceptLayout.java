/*
 * Lets an outside listener see each touch before the children of this RelativeLayout do, and
 * swallow it by returning true.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

class TouchInterceptLayout extends RelativeLayout {

    interface TouchListener {
        boolean dispatchTouchEvent(MotionEvent ev);
    }

    private TouchListener touchListener;


    public TouchInterceptLayout(Context context) {
        super(context);
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The short-circuit means a true from the listener consumes the event and the children
        // never get it; false or no listener falls through to normal dispatch.
        return (touchListener != null && touchListener.dispatchTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
