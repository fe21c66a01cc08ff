/*
 * Builds pressed-feedback backgrounds for views. The apply methods wrap colors in
 * RoundRectDrawable layers and pass them through setRippleBackground to createRippleBackground.
 * That method picks a RippleDrawable on Lollipop and later, and a pressed/normal StateListDrawable
 * on older releases.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.ripple;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

public class BackgroundHelper {

    /**
     * These zeros fill the constructor's stroke color, stroke size and corner radius slots. Each
     * layer built here is therefore a square fill with no stroke, because a stroke color of 0
     * equals Color.TRANSPARENT.
     */
    private static final int DEFAULT_STROKE = 0;
    private static final int DEFAULT_RADIUS = 0;
    private static final int DEFAULT_ELEVATION = 0;

    /**
     * Each view gets its own fresh drawables. pressedColor is both the older pressed fill and the
     * ripple color, and the white layer becomes the ripple mask.
     */
    public static void applyRippleToViews(int pressedColor, View ...views) {
        for (View view : views) {
            setRippleBackground(
                    new RoundRectDrawable(Color.TRANSPARENT, DEFAULT_STROKE, DEFAULT_RADIUS, DEFAULT_ELEVATION),
                    new RoundRectDrawable(pressedColor, DEFAULT_STROKE, DEFAULT_RADIUS, DEFAULT_ELEVATION),
                    new RoundRectDrawable(Color.WHITE, DEFAULT_STROKE, DEFAULT_RADIUS, DEFAULT_ELEVATION),
                    pressedColor,
                    view
            );
        }
    }

    public static void applyRippleWithStroke(int backgroundColor, int strokeColor, View view) {
        setRippleBackground(
                new RoundRectDrawable(backgroundColor, DEFAULT_STROKE, DEFAULT_RADIUS, DEFAULT_ELEVATION),
                new RoundRectDrawable(strokeColor, DEFAULT_STROKE, DEFAULT_RADIUS, DEFAULT_ELEVATION),
                new RoundRectDrawable(Color.WHITE, DEFAULT_STROKE, DEFAULT_RADIUS, DEFAULT_ELEVATION),
                strokeColor,
                view
        );
    }

    public static void setRippleBackground(Drawable normal, Drawable pressed, Drawable back, int pressedColor, View view) {
        view.setBackground(createRippleBackground(
                normal,
                pressed,
                back,
                pressedColor
        ));
    }

    public static Drawable createRippleBackground(Drawable normal, Drawable pressed, Drawable back, int pressedColor) {
        Drawable result;
        // On Lollipop and later, pressed is not read. Below Lollipop, only pressed and normal are
        // read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = RippleDrawableFactory.createRipple(normal, back, pressedColor);
        } else {
            StateListDrawable bd = new StateListDrawable();
            // Pressed must come first because a StateListDrawable uses the first matching entry,
            // and the empty state set matches every state.
            bd.addState(new int[]{android.R.attr.state_pressed}, pressed);
            bd.addState(new int[]{}, normal);
            result = bd;
        }
        return result;
    }
}
