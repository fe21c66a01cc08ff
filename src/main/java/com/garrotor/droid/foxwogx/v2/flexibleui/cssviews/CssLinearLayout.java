/*
 * A linear layout that takes part in CSS-like styling. Its applyStyle applies only general view
 * rules, with no visibility-lock step, unlike the frame layout. commitStyle saves the background,
 * refresh restores it, and setVisibility is ignored while the lock flag is set.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

public class CssLinearLayout extends LinearLayout implements CssView2 {

    private StyleSelector style;
    /**
     * When true, every setVisibility call is dropped, and the layout keeps its current visibility.
     */
    private boolean visibilityLocked = false;
    private Drawable savedBackground;

    public CssLinearLayout(Context context) {
        super(context);
    }

    @Override
    public void parseAttributes(AttributeSet attributeSet) {
        style = CssStyler.parseElement(getContext(), attributeSet);
    }

    /**
     * This must run before refresh. Otherwise refresh sets a null background.
     */
    @Override
    public void commitStyle() {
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
        CssStyler.applyViewStyle(this, rules);
    }

    /**
     * Only the constructors that take attributes parse a selector. The one-argument form leaves
     * style null.
     */
    public CssLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    @Override
    public void refresh() {
        setBackground(savedBackground);
    }

    public CssLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }
}
