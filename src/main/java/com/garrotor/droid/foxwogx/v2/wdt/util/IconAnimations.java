package com.garrotor.droid.foxwogx.v2.wdt.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The pulse of the selected forecast icon.
 */
public class IconAnimations {
    private static final long DURATION_MS = 600;

    public static void startAnimation(View icon) {
        if (icon == null) {
            return;
        }
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(DURATION_MS);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        icon.startAnimation(pulse);
    }

    public static void stopAnimation(View icon) {
        if (icon != null) {
            icon.clearAnimation();
        }
    }
}
