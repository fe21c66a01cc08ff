package com.garrotor.droid.foxwogx.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssRelativeLayout;

/**
 * Special type of <code>CssRelativeLayout</code> which is used in
 * <code>AnimRelativeLayout</code> as one of the child containers.
 */
public class AnimChildRelativeLayout extends CssRelativeLayout {

    public AnimChildRelativeLayout(Context context) {
		super(context);
	}

    public AnimChildRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public AnimChildRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/* Override this method so no clicking can happen while animations are performed */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true marks the touch as consumed. While AnimRelativeLayout has disabled this
		// container during a transition, none of its children receive the touch.
		if (!isEnabled()) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
