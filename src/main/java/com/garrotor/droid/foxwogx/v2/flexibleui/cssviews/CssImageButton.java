/*
 * An image button built on OpaqueCssImageView that takes part in CSS-like styling. It runs
 * visibility-lock rules, then container rules. commitStyle saves both the image drawable and the
 * background, and refresh restores both. setVisibility is ignored while the lock flag is set.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

public class CssImageButton extends OpaqueCssImageView implements CssView2 {

    private StyleSelector style;
    /**
     * When true, every setVisibility call is dropped, and the button keeps its current visibility.
     */
    private boolean visibilityLocked = false;
    private Drawable savedDrawable;
    private Drawable savedBackground;

    public CssImageButton(Context context) {
        super(context);
    }

    @Override
    public void parseAttributes(AttributeSet attributeSet) {
        style = CssStyler.parseElement(getContext(), attributeSet);
    }

    /**
     * This must run before refresh. Otherwise refresh clears both the image and the background to
     * null.
     */
    @Override
    public void commitStyle() {
        savedDrawable = getDrawable();
        savedBackground = getBackground();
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
        visibilityLocked = flag;
    }

    @Override
    public void applyStyle(CssRules rules) {
        CssStyler.applyVisibilityLocked(this, rules);
        CssStyler.applyContainerStyle(this, rules);
    }

    /**
     * The selector is parsed only when attributes are given. The one-argument constructor leaves
     * style null until setElement.
     */
    public CssImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }


    @Override
    public void refresh() {
        // The image is restored through setImageDrawable, so any subclass override of that method
        // runs here too.
        setImageDrawable(savedDrawable);
        setBackground(savedBackground);
    }

    public CssImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }
}
