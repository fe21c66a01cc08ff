/*
 * A plain View in the CSS styling scheme whose only styled property is a background colour.
 * commitStyle remembers the colour when the background is a ColorDrawable. applyStyle lets
 * CssStyler handle the visibility lock and sets a colour from the rules when one is given. refresh
 * brings back the remembered colour, or clears the background when none was recorded.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

public class CssView extends View implements CssView2 {

	private boolean visibilityLocked;
	private StyleSelector element;
	/**
	 * Boxed so that null can mean no colour background was recorded, in which case refresh clears
	 * the background.
	 */
	private Integer backgroundColor;

	public CssView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(attrs);
	}

	public CssView(Context context) {
		super(context);
	}

	public CssView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttributes(attrs);
	}
	
	@Override
	public void parseAttributes(AttributeSet attrs) {
		element = CssStyler.parseElement(getContext(), attrs);
	}
	
	@Override
	public void commitStyle() {
		final Drawable backgroundDrawable = getBackground();
		// Backgrounds of any other drawable type are not recorded and leave the field as it was.
		if (backgroundDrawable instanceof ColorDrawable)
			backgroundColor = ((ColorDrawable)backgroundDrawable).getColor();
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
		// Dropped while locked, so the view keeps whatever visibility it had when the lock was
		// set.
		if (visibilityLocked == false)
			super.setVisibility(visibility);
	}
	
	@Override
	public void setVisibilityLock(boolean locked) {
		visibilityLocked = locked;
	}

	@Override
	public void applyStyle(CssRules rules) {
		CssStyler.applyVisibilityLocked(this, rules);

		// A null rules object, or rules without a colour, leave the background untouched.
		if(rules != null) {
			final Integer color = rules.getBackgroundColor();
			if(color != null) {
				setBackgroundColor(color);
			}
		}
	}
	
	@Override
	public void refresh() {
		// A remembered colour wins; otherwise the colour value zero, fully transparent, removes
		// any styled colour.
		if (backgroundColor != null)
			setBackgroundColor(backgroundColor);
		else
			setBackgroundColor(0); // clear
	}
}
