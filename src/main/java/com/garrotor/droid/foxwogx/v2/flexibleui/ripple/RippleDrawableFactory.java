/*
 * Wraps a content drawable and a mask in a RippleDrawable whose ripple color is the same in every
 * state, because the ColorStateList holds one empty state set. NewApi is suppressed because
 * BackgroundHelper calls this only behind its Lollipop check.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.ripple;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

public class RippleDrawableFactory {

    @SuppressLint("NewApi")
    public static Drawable createRipple(Drawable background, Drawable mask, int color) {
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{}}, new int[] {
                color
        });
        return new RippleDrawable(colorStateList, background, mask);
    }
}
