/*
 * An image view that reports from onSetAlpha that it does not apply alpha itself, which leaves
 * alpha handling to the platform. Scaling behaviour comes unchanged from CssImageView2.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.util.AttributeSet;

public class OpaqueCssImageView extends CssImageView2 {

	public OpaqueCssImageView(Context context, AttributeSet attrs,
							  int defStyle) {
		super(context, attrs, defStyle);
	}

	public OpaqueCssImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public OpaqueCssImageView(Context context) {
		// Passes a null attribute set and so reaches the two-argument parent constructor.
		super(context, null);
	}

	// The view does not apply alpha itself
	@Override
	protected boolean onSetAlpha(int i) {
		return false;
	}
}
