/*
 * Lets a vertical ScrollView leave horizontal swipes to its children by intercepting a touch only
 * when ScrollView would and the gesture detector judges the scroll step more vertical than
 * horizontal. Fading edges are off in both constructors.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that only intercepts touches when the user's finger moves vertically rather
 * than horizontally
 */
public class YScrollView extends ScrollView {

	class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// For example distanceX 10 and distanceY 4 gives false, so that step is not
			// intercepted.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}


	private GestureDetector gestureDetector;

	public YScrollView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new ScrollDirectionListener());
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because && short-circuits, the detector sees an event only when the superclass wants to
		// intercept it.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

	public YScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new ScrollDirectionListener());
		setFadingEdgeLength(0);
	}

}
