/*
 * An auto-sizing text view joined to the CSS styling scheme. commitStyle snapshots the colour,
 * pixel text size, paint flags and typeface; applyStyle lets CssStyler set the visibility lock and
 * the text style from the rules; refresh writes the snapshot back. The snapshot has to be taken
 * before rules are applied for refresh to return the view to its unstyled look.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.garrotor.droid.ads.common.AutoSizeTextView;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

public class CssScalableTextView extends AutoSizeTextView implements CssView2 {

	private int textColor;
	/**
	 * Held in pixels, as getTextSize returns it, which is why refresh restores it with
	 * COMPLEX_UNIT_PX.
	 */
	private float textSize;
	private int paintFlags;
	private Typeface typeface;
	private boolean visibilityLocked = false;

	private StyleSelector element;

	public CssScalableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(attrs);
	}

	public CssScalableTextView(Context context) {
		// No attributes are parsed here, so element stays null until setElement.
		super(context);
	}

	public CssScalableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttributes(attrs);
	}

	@Override
	public void parseAttributes(AttributeSet attrs) {
		element = CssStyler.parseElement(getContext(), attrs);
	}

	@Override
	public void commitStyle() {
		textColor = getCurrentTextColor();
		textSize = getTextSize();
		paintFlags = getPaintFlags();
		typeface = getTypeface();
	}

	@Override
	public StyleSelector getElement() {
		return element;
	}

	@Override
	public void setElement(StyleSelector element) {
		this.element = element;
	}

	@Override
	public void setVisibility(int visibility) {
		// While the lock is on, the call is dropped and the current visibility stays.
		if (visibilityLocked == false)
			super.setVisibility(visibility);
	}

	@Override
	public void setVisibilityLock(boolean locked) {
		visibilityLocked = locked;
	}

	@Override
	public void applyStyle(CssRules rules) {
		// Visibility handling runs before text styling, in the same order CssTextView and CssView
		// use.
		CssStyler.applyVisibilityLocked(this, rules);
		CssStyler.applyTextStyle(this, rules);
	}

	@Override
	public void refresh() {
		setTextColor(textColor);
		// The pixel unit is needed because textSize came from getTextSize; the one-argument setter
		// would read the pixel value as sp and enlarge it on dense screens.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setPaintFlags(paintFlags);
		setTypeface(typeface);
	}
}
