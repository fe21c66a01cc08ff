/*
 * Adds an underline view to the body-text tile. After the parent's styles it is styled through the
 * object returned by VerveApplication.getInstance().getFlexibleUi(), with viewTypeParent as the
 * parent element.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.viewholders;

import android.view.View;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssView;

public class UnderlineViewHolder extends NewsBodyViewHolder {

	private CssView underlineView;

	public UnderlineViewHolder(View itemView) {
		super(itemView);
		underlineView = itemView.findViewById(R.id.underineLine);
	}

	@Override
	protected void applyCssStyles() {
		super.applyCssStyles();
		VerveApplication.getInstance().getFlexibleUi().applyViewStyle(viewTypeParent, underlineView);
	}

	@Override
	public boolean isStyled() {
		return true;
	}
}
