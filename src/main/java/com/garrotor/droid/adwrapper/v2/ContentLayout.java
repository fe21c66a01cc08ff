package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Container for the middle content fragments. Swallows multi touch events while the saved items fragment is shown.
 */
public class ContentLayout extends RelativeLayout
{
	public ContentLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ContentLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ContentLayout(Context context)
	{
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Assumes the hosting context is a NavigationActivity. Any other context fails this cast
		// on the first touch.
		NavigationActivity activity = ((NavigationActivity)getContext());
		// Events with two or more pointers are consumed without reaching children, but only while
		// the saved items fragment is shown. Single-pointer events always pass through.
		if (event.getPointerCount() > 1)
		{
			if (activity.isSavedItemsFragment())
				return true;
		}
		return super.dispatchTouchEvent(event);
	}
}
