/*
 * An edit text that takes part in CSS-like styling. It reads its selector from XML attributes, and
 * refresh puts back the text color, size, paint flags, typeface and background saved by
 * commitStyle. Unlike CssButton, applyStyle applies general view rules and then edit-text rules,
 * with no visibility-lock step. setVisibility is still ignored while the lock flag is set.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

public class CssEditText extends AppCompatEditText implements CssView2 {

    private StyleSelector style;
    /**
     * When true, every setVisibility call is dropped, so the field keeps the visibility it had
     * when the lock was set.
     */
    private boolean visibilityLocked = false;
    private int savedTextColor;
    private float savedTextSize;
    private int savedPaintFlags;
    private Typeface savedTypeface;
    private Drawable savedBackground;

    public CssEditText(Context context) {
        super(context);
    }

    @Override
    public void parseAttributes(AttributeSet attributeSet) {
        style = CssStyler.parseElement(getContext(), attributeSet);
    }

    /**
     * This must run before refresh. Otherwise refresh restores zero color and size, zero flags,
     * and a null typeface and background.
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
        CssStyler.applyViewStyle(this, rules);
        CssStyler.applyEditTextStyle(this, rules);
    }

    /**
     * Only the constructors that take attributes parse a selector. The one-argument form leaves
     * style null until setElement.
     */
    public CssEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    @Override
    public void refresh() {
        setTextColor(savedTextColor);
        // The saved size is in pixels, from getTextSize(), so it is restored with COMPLEX_UNIT_PX
        // to avoid a second sp scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, savedTextSize);
        setPaintFlags(savedPaintFlags);
        setTypeface(savedTypeface);
        setBackground(savedBackground);
    }

    public CssEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }
}
