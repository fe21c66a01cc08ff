/*
 * An appcompat text view that joins the CSS styling scheme through CssView2. A baseline of colour,
 * pixel size, paint flags and typeface is captured by commitStyle. applyStyle passes rules to
 * CssStyler for the visibility lock and the text style, and refresh undoes styling by writing the
 * baseline back. commitStyle must therefore precede applyStyle.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

public class CssTextView extends androidx.appcompat.widget.AppCompatTextView implements CssView2 {

	private int textColor;
	/**
	 * Stored in pixels from getTextSize, so it must be written back with the pixel unit.
	 */
	private float textSize;
	private int paintFlags;
	private Typeface typeface;
	private boolean visibilityLocked = false;

	private StyleSelector element;

	public CssTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(attrs);
	}

	public CssTextView(Context context) {
		// Created without attributes, so no selector exists until setElement supplies one.
		super(context);
	}

	public CssTextView(Context context, AttributeSet attrs, int defStyle) {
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
		// The lock turns every setVisibility call into a no-op until it is released.
		if (visibilityLocked == false)
			super.setVisibility(visibility);
	}

	@Override
	public void setVisibilityLock(boolean locked) {
		visibilityLocked = locked;
	}

	@Override
	public void applyStyle(CssRules rules) {
		// The visibility lock is handled first, then the text properties, from the same rules
		// object.
		CssStyler.applyVisibilityLocked(this, rules);
		CssStyler.applyTextStyle(this, rules);
	}

	@Override
	public void refresh() {
		setTextColor(textColor);
		// COMPLEX_UNIT_PX matches how textSize was read; any other unit would change the restored
		// size.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setPaintFlags(paintFlags);
		setTypeface(typeface);
	}
}
