/*
 * A frame layout that takes part in CSS-like styling. It runs visibility-lock rules, then general
 * view rules. Background is the only thing commitStyle saves, so it is all refresh restores.
 * setVisibility is ignored while the lock flag is set.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

public class CssFrameLayout extends FrameLayout implements CssView2 {

    private StyleSelector style;
    /**
     * When true, every setVisibility call is dropped, and the container keeps its current
     * visibility.
     */
    private boolean visibilityLocked = false;
    private Drawable savedBackground;

    public CssFrameLayout(Context context) {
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
        CssStyler.applyVisibilityLocked(this, rules);
        CssStyler.applyViewStyle(this, rules);
    }

    /**
     * parseAttributes needs the context set by super, so it follows it. The one-argument
     * constructor leaves style null.
     */
    public CssFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    @Override
    public void refresh() {
        setBackground(savedBackground);
    }

    public CssFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }
}
