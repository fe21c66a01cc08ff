package com.belronor.android.framework.utils;

import android.content.Context;
import android.graphics.Color;

/**
 * Colour and resource helpers of the map's callouts.
 */
public final class ResourceUtils {
    /** Background brightness (0 to 255) from which dark text is used. */
    private static final int LIGHT_BACKGROUND_LUMA = 128;

    private ResourceUtils() {
    }

    /** The colour with its alpha replaced (0 transparent to 255 opaque). */
    public static int applyAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /** The opaque colour seen when the colour, with its alpha, lies over the background. */
    public static int blendColors(int color, int background) {
        float a = Color.alpha(color) / 255f;
        return Color.rgb(
                Math.round(Color.red(color) * a + Color.red(background) * (1 - a)),
                Math.round(Color.green(color) * a + Color.green(background) * (1 - a)),
                Math.round(Color.blue(color) * a + Color.blue(background) * (1 - a)));
    }

    /** Black text on a light background, white on a dark one. */
    public static int getTextColor(int background) {
        int luma = (299 * Color.red(background) + 587 * Color.green(background) + 114 * Color.blue(background)) / 1000;
        return luma >= LIGHT_BACKGROUND_LUMA ? Color.BLACK : Color.WHITE;
    }

    /** The app's string of that resource name, or null when there is none. */
    public static String getString(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
