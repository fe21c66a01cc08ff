/*
 * Extends CssRelativeLayout so that rules also set padding and margins. After the inherited
 * background handling, each padding and margin side from CssRules is passed through Utils.dpToPx
 * with this view's context. Padding goes straight to setPadding. Margins are written into the
 * layout params the parent supplied, so they take effect only when those params are FrameLayout or
 * RelativeLayout params.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrotor.droid.adwrapper.v2.Utils;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.Padding;

public class CssViewTypeRelativeLayout extends CssRelativeLayout {

	public CssViewTypeRelativeLayout(Context context) {
		super(context);
	}

    public CssViewTypeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CssViewTypeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void applyStyle(CssRules rules) {
    	// The parent step runs first, so the inherited styling is done before the spacing is
    	// changed.
    	super.applyStyle(rules);

    	if (rules != null) {
	    	final Padding padding = rules.getPadding();
	    	if (padding != null) {
	    		// Each side is converted on its own, and setPadding then replaces all four sides
	    		// at once.
	    		final int left = Utils.dpToPx(padding.left, getContext());
	     		final int top = Utils.dpToPx(padding.top, getContext());
	    		final int right = Utils.dpToPx(padding.right, getContext());
	    		final int bottom = Utils.dpToPx(padding.bottom, getContext());
	
	    		setPadding(left, top, right, bottom);
	    	}
	    	
	    	final Padding margin = rules.getMargin();
	    	if (margin != null) {
	    		final int left = Utils.dpToPx(margin.left, getContext());
	     		final int top = Utils.dpToPx(margin.top, getContext());
	    		final int right = Utils.dpToPx(margin.right, getContext());
	    		final int bottom = Utils.dpToPx(margin.bottom, getContext());

	    		// Margins live in the layout params, so when no params are set yet, or they are of
	    		// another type, the margin rule is skipped.
	    		final ViewGroup.LayoutParams providedLayoutParams = getLayoutParams();
	    		// FrameLayout params are checked first; both branches call setLayoutParams again
	    		// so the changed margins lead to a new layout pass.
	    		if (providedLayoutParams instanceof FrameLayout.LayoutParams) {
	    			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)providedLayoutParams;
					layoutParams.setMargins(left, top, right, bottom);
					setLayoutParams(layoutParams);
				} else if (providedLayoutParams instanceof LayoutParams) {
					LayoutParams layoutParams = (LayoutParams)providedLayoutParams;
					layoutParams.setMargins(left, top, right, bottom);
					setLayoutParams(layoutParams);
				}

	    	}
    	}
    }
}
