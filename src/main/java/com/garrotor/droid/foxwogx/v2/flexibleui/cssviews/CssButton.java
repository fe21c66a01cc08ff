/*
 * A button that takes part in CSS-like styling. It reads its style selector from the layout
 * attributes when built from XML. applyStyle runs the visibility-lock rules, then the button
 * rules. commitStyle takes a snapshot of text color, size, paint flags, typeface and background,
 * and refresh puts that snapshot back. While the lock is set, setVisibility is ignored.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

public class CssButton extends AppCompatButton implements CssView2 {

    private StyleSelector style;
    /**
     * When true, every setVisibility call is dropped, so the view keeps the visibility it had when
     * the lock was set.
     */
    private boolean visibilityLocked = false;
    private int savedTextColor;
    private float savedTextSize;
    private int savedPaintFlags;
    private Typeface savedTypeface;
    private Drawable savedBackground;

    public CssButton(Context context) {
        super(context);
    }

    @Override
    public void parseAttributes(AttributeSet attributeSet) {
        style = CssStyler.parseElement(getContext(), attributeSet);
    }

    /**
     * This must run before refresh. Otherwise refresh restores the field defaults: color 0, size
     * 0, flags 0, and a null typeface and background.
     */
    @Override
    public void commitStyle() {
        savedTextColor = getCurrentTextColor();
        savedTextSize = getTextSize();
        savedPaintFlags = getPaintFlags();
        savedTypeface = getTypeface();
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
        CssStyler.applyButtonStyle(this, rules);
    }

    /**
     * parseAttributes runs after super so that getContext() is available. The one-argument
     * constructor skips it, so style stays null until setElement.
     */
    public CssButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    @Override
    public void refresh() {
        setTextColor(savedTextColor);
        // getTextSize() is in pixels, so it is restored in COMPLEX_UNIT_PX. Plain
        // setTextSize(float) would read the value as sp and scale it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, savedTextSize);
        setPaintFlags(savedPaintFlags);
        setTypeface(savedTypeface);
        setBackground(savedBackground);
    }

    public CssButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }
}
