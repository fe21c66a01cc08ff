/*
 * An image view built on CssImageView2 that takes part in CSS-like styling. It runs
 * visibility-lock rules, then image rules. Its only snapshot is the current drawable, which
 * refresh puts back. setVisibility is ignored while the lock flag is set.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

public class CssImageView extends CssImageView2 implements CssView2 {

    private StyleSelector style;
    /**
     * When true, every setVisibility call is dropped, and the image keeps its current visibility.
     */
    private boolean visibilityLocked = false;
    private Drawable savedDrawable;

    public CssImageView(Context context) {
        super(context);
    }

    @Override
    public void parseAttributes(AttributeSet attributeSet) {
        style = CssStyler.parseElement(getContext(), attributeSet);
    }

    /**
     * This must run before refresh. Otherwise refresh sets a null drawable, which clears the
     * image.
     */
    @Override
    public void commitStyle() {
        savedDrawable = getDrawable();
    }

    @Override
    public StyleSelector getElement() {
        return style;
    }

    @Override
    public void setElement(StyleSelector style) {
        this.style = style;
    }

    @Override
    public void setVisibility(int visibility) {
        if (!visibilityLocked) {
            super.setVisibility(visibility);
        }
    }

    @Override
    public void setVisibilityLock(boolean flag) {
        this.visibilityLocked = flag;
    }

    @Override
    public void applyStyle(CssRules rules) {
        CssStyler.applyVisibilityLocked(this, rules);
        CssStyler.applyImageStyle(this, rules);
    }

    /**
     * The selector is parsed only after super sets up the context. The one-argument constructor
     * leaves style null.
     */
    public CssImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    @Override
    public void refresh() {
        // setImageDrawable is overridden in CssLoaderImageView, so there refresh also fires the
        // load listener when the drawable is not null.
        setImageDrawable(savedDrawable);
    }

    public CssImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }
}
