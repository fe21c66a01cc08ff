package com.garrotor.droid.ads.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.garrotor.droid.adwrapper.v2.VerveApplication;

/**
 * SlidingPaneLayout with a limited drag region and support for closing an open menu
 * by touching outside of it.
 */

public class VerveSlidingPanelLayout extends SlidingPaneLayout {

	private boolean slidingInProgress = false;
	private boolean openMenuDrag = false;

	private boolean edgeDrag = false;
	private int dragTriggerAreaWidth;
	private int dragTriggerOffsetY;

	private int menuWidth;

	private SlideStateListener slideStateListener;

	public VerveSlidingPanelLayout(Context context) {
		super(context);

		initPanelListener();
	}

	public VerveSlidingPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPanelListener();
	}

	public VerveSlidingPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPanelListener();
	}

	/**
	 * The pane's own slide listener is always this wrapper, so the sliding state is tracked
	 * whatever listener callers install.
	 */
	private void initPanelListener() {
		slideStateListener = new SlideStateListener();
		super.setPanelSlideListener(slideStateListener);
	}

	/**
	 * Only the delegate changes here; passing the listener to super would replace the wrapper and
	 * stop sliding from ever being tracked.
	 */
	@Override
	public void setPanelSlideListener(PanelSlideListener listener) {
		slideStateListener.setDelegate(listener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// All flags are reset on every down event, so a new gesture never inherits the
				// previous gesture's decision.
				slidingInProgress = false;
				openMenuDrag = false;
				edgeDrag = false;

				if (slideStateListener.getSliding()) {
					slidingInProgress = true;
				}
				else if (this.isOpen()) {

					/**
					 * If menu is open, and the touch point is outside the
					 * menu width, then flag to close the menu
					 */
					if (ev.getX() > menuWidth) {
						openMenuDrag = true;
					}
				}
				else {
					// An edge drag needs both conditions. For example, with width 40 and offset
					// 100, a down at (30, 150) qualifies but one at (30, 80) does not.
					if (ev.getX() <= dragTriggerAreaWidth &&
							ev.getY() > dragTriggerOffsetY)
						edgeDrag = true;
				}
				break;
		}


		/**
		 * Intercept while sliding or when closing an open menu; an edge drag is
		 * intercepted only if the pane itself wants the event.
		 */
		return slidingInProgress || openMenuDrag || (edgeDrag && super.onInterceptTouchEvent(ev));
	}

	/**
	 * The flags set in onInterceptTouchEvent decide how the rest of the gesture is handled here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Consuming every event while a slide runs keeps the gesture away from the default
		// handling below.
		if (slidingInProgress)
		{
			/**
			 * Sliding in progress
			 */

			return true;
		}

		else if (this.isOpen() && openMenuDrag)
		{
			/**
			 * Menu is open, and the touch started outside of it
			 */

			if (ev.getAction() == MotionEvent.ACTION_UP) {

				/**
				 * Touch released outside the open menu, so close it
				 */

				this.closePane();
				// The up event is consumed here and not passed to the pane.
				return true;
			}

			return super.onTouchEvent(ev);
		}
		else
		{
			return super.onTouchEvent(ev);
		}
	}

	public void setDragTriggerAreaWidth(int width) {
		dragTriggerAreaWidth = width;
	}

	public void setDragTriggerOffsetY(int offsetY) {
		dragTriggerOffsetY = offsetY;
	}

	public void setMenuWidth(int width) {
		menuWidth = width;
	}


	/**
	 * Sliding becomes true on the first slide callback and false on open or close. Each callback
	 * updates the state before it forwards to the optional delegate.
	 */
	private class SlideStateListener implements PanelSlideListener {

		private PanelSlideListener delegate;
		private boolean sliding = false;

		public boolean getSliding() {
			return sliding;
		}

		@Override
		public void onPanelClosed(View panel) {

			sliding = false;

			if (delegate != null)
				delegate.onPanelClosed(panel);

		}

		@Override
		public void onPanelOpened(View panel) {

			sliding = false;

			if (delegate != null)
				delegate.onPanelOpened(panel);

			// This runs on every open, whether or not a delegate is set.
			VerveApplication.getInstance().getConfigManager().notifyMenuOpen();
		}

		public void setDelegate(PanelSlideListener listener)
		{
			delegate = listener;
		}

		@Override
		public void onPanelSlide(View panel, float slideOffset) {

			sliding = true;

			if (delegate != null)
				delegate.onPanelSlide(panel, slideOffset);

		}

	}

}
