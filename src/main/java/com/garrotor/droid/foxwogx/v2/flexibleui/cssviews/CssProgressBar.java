/*
 * A progress bar that takes part in CSS-like styling. Its indeterminate drawable is tinted with a
 * fixed white filter in every constructor, and again on refresh. Because refresh restores that
 * constant and not a snapshot, commitStyle saves nothing. applyStyle applies only progress rules,
 * with no visibility-lock step, and setVisibility is ignored while the lock flag is set.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.garrotor.droid.adwrapper.v2.flexibleui.CssRules;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;

public class CssProgressBar extends ProgressBar implements CssView2 {

    private StyleSelector style;
    /**
     * When true, every setVisibility call is dropped, and the bar keeps its current visibility.
     */
    private boolean visibilityLocked = false;

    private static final int TINT_COLOR = Color.WHITE;

    public CssProgressBar(Context context) {
        super(context);
        applyTint();
    }

    /**
     * SRC_IN with white paints the drawable's shape in white, the same tint that refresh applies.
     */
    private void applyTint() {
        getIndeterminateDrawable().setColorFilter(TINT_COLOR, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void parseAttributes(AttributeSet attributeSet) {
        style = CssStyler.parseElement(getContext(), attributeSet);
    }

    /**
     * This is empty on purpose: refresh reapplies a constant tint and needs no saved state.
     */
    @Override
    public void commitStyle() {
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
        CssStyler.applyProgressStyle(this, rules);
    }

    @Override
    public void refresh() {
        // This reapplies the constant white filter, whatever styling has set on the drawable
        // since.
        getIndeterminateDrawable().setColorFilter(TINT_COLOR, PorterDuff.Mode.SRC_IN);
    }

    public CssProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tint is applied right after super, once the indeterminate drawable exists, and
        // before the selector is parsed.
        applyTint();
        parseAttributes(attrs);
    }

    public CssProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
        parseAttributes(attrs);
    }
}
