/*
 * Classifies a pressure-center label as low, high or neither, and prepares the Paint used to draw
 * its one-letter symbol. Lookup matches the whole input against each constant's case-insensitive
 * pattern, skipping NONE. Paint setup applies antialiasing, a scaled text size and a scaled shadow
 * from resources, and LOW and HIGH then add their own color resource on top.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.belronor.android.framework.R;

public enum PressureCenterType {

    LOW("(?i)(low)", "L", R.color.pressure_center_low_type_color) {
        @Override
        public void initPaint(Paint paint, double gmsMapScaleFactor, Context context) {
            super.initPaint(paint, gmsMapScaleFactor, context);

            paint.setColor(ContextCompat.getColor(context, getColorResId()));
        }
    },
    HIGH("(?i)(high)", "H", R.color.pressure_center_high_type_color) {
        @Override
        public void initPaint(Paint paint, double gmsMapScaleFactor, Context context) {
            super.initPaint(paint, gmsMapScaleFactor, context);

            paint.setColor(ContextCompat.getColor(context, getColorResId()));
        }
    },
    /**
     * NONE carries no pattern, text or color, so getText returns null and getColorResId returns -1
     * for it.
     */
    NONE(null, null, -1);

    private final String mStrPtrn;
    private final String mText;
    private final int mColorResId;

    PressureCenterType(String strPtrn, String text, int colorId) {
        mStrPtrn = strPtrn;
        mColorResId = colorId;
        mText = text;
    }

    /**
     * Converts a resource dimension to map-scaled pixels; for example, a factor of 1.5 on a 20 px
     * size gives 30.0f.
     */
    private static float applyScaleFactor(double gmsMapScaleFactor, float value) {
        return (float) (gmsMapScaleFactor * value);
    }

    public static PressureCenterType getPressureCenterTypeForStr(String str) {
        PressureCenterType pressureCenterType = NONE;

        // Null or empty input skips the scan and yields NONE. String.matches needs the whole
        // string to match, so "Low" or "HIGH" match but "lower" does not.
        if (TextUtils.isEmpty(str) == false) {
            for (PressureCenterType pressureCenterTypeItem : PressureCenterType.values()) {
                // NONE is skipped because its pattern is null, which String.matches cannot
                // compile.
                if (NONE != pressureCenterTypeItem && str.matches(pressureCenterTypeItem.mStrPtrn)) {
                    pressureCenterType = pressureCenterTypeItem;
                    break;
                }
            }
        }

        return pressureCenterType;
    }

    public int getColorResId() {
        return mColorResId;
    }

    public String getText() {
        return mText;
    }

    /**
     * Base setup shared by all constants. LOW and HIGH call it first and then set their color, so
     * any color set here would be overwritten for them.
     */
    void initPaint(Paint paint, double gmsMapScaleFactor, Context context) {
        paint.setAntiAlias(true);
        paint.setDither(true);

        final Resources res = context.getResources();
        final int overlayItemTextShadowOffset = res.getDimensionPixelSize(R.dimen.pressure_center_overlay_text_shadow_delta);
        final int overlayItemTextShadowRadius = res.getDimensionPixelSize(R.dimen.pressure_center_overlay_text_shadow_radius);
        final int overlayItemTextShadowColor = ContextCompat.getColor(context, R.color.pressure_center_overlay_text_shadow_color);

        // set text size
        paint.setTextSize(applyScaleFactor(gmsMapScaleFactor, res.getDimensionPixelSize(R.dimen.pressure_center_overlay_text_size)));
        // set text shadow
        paint.setShadowLayer(applyScaleFactor(gmsMapScaleFactor, overlayItemTextShadowRadius), applyScaleFactor(gmsMapScaleFactor, overlayItemTextShadowOffset), applyScaleFactor(gmsMapScaleFactor, overlayItemTextShadowOffset), overlayItemTextShadowColor);
        // set drawing style for fill and stroke
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

}
