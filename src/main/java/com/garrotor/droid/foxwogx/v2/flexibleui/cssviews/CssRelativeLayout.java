/*
 * A RelativeLayout that takes part in the CSS styling scheme through CssView2. Inflation parses
 * its selector from the XML attributes, commitStyle records the current background as a baseline,
 * applyStyle hands rules to CssStyler, and refresh restores the recorded background. A visibility
 * lock lets styling pin the visibility so that later setVisibility calls are dropped.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

public class CssRelativeLayout extends RelativeLayout implements CssView2 {

	private StyleSelector element;
	private Drawable defaultBackground;
	private boolean visibilityLocked = false;

	public CssRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttributes(attrs);
	}

	public CssRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(attrs);
	}

	public CssRelativeLayout(Context context) {
		// Built from code there are no attributes, so element stays null until setElement is
		// called.
		super(context);
	}

	@Override
	public void parseAttributes(AttributeSet attrs) {
		element = CssStyler.parseElement(getContext(), attrs);
	}

	@Override
	public void commitStyle() {
		// Must run before styles are applied, since refresh restores whatever background was
		// present at this call, or null if it was never made.
		defaultBackground = getBackground();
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
		// While locked, the request is discarded, not kept for later.
		if (visibilityLocked == false)
			super.setVisibility(visibility);
	}

	@Override
	public void setVisibilityLock(boolean locked) {
		visibilityLocked = locked;
	}

	@Override
	public void applyStyle(CssRules rules) {
		CssStyler.applyViewStyle(this, rules);
	}

	@Override
	public void refresh() {
		setBackground(defaultBackground);
	}
}
