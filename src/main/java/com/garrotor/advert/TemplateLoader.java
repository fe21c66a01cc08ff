/*
 * Loads HTML ad templates from raw resources and fills in their height and body margin
 * placeholders. Each loader pairs one raw resource with a fixed height flag and passes the
 * caller's centering choice through. The fullscreen loaders always pass false for centering. The
 * public loaders differ only in which resource and which flag values they pass to buildTemplate.
 */
package com.garrotor.advert;

import android.content.Context;

import androidx.annotation.RawRes;

import com.garrotor.advert.internal.DeviceUtils;

class TemplateLoader {

    static String loadRawTemplate(Context ctx, boolean centered) {
        return buildTemplate(ctx, R.raw.template_raw, true, centered);
    }

    static String loadRegularTemplate(Context ctx, boolean centered) {
        return buildTemplate(ctx, R.raw.template_regular, true, centered);
    }

    static String loadTrackingTemplate(Context ctx, boolean centered) {
        return buildTemplate(ctx, R.raw.template_tracking_ad, true, centered);
    }

    static String loadRawTemplateNoMargin(Context ctx, boolean centered) {
        return buildTemplate(ctx, R.raw.template_raw, false, centered);
    }

    static String loadRegularTemplateNoMargin(Context ctx, boolean centered) {
        return buildTemplate(ctx, R.raw.template_regular, false, centered);
    }

    static String loadTrackingTemplateNoMargin(Context ctx, boolean centered) {
        return buildTemplate(ctx, R.raw.template_tracking_ad, false, centered);
    }

    static String loadRectRawTemplate(Context ctx, boolean centered) {
        return buildTemplate(ctx, R.raw.template_rectangle_raw, true, centered);
    }

    static String loadRectRegularTemplate(Context ctx, boolean centered) {
        return buildTemplate(ctx, R.raw.template_rectangle_regular, true, centered);
    }

    static String loadRectTrackingTemplate(Context ctx, boolean centered) {
        return buildTemplate(ctx, R.raw.template_rectangle_tracking_ad, true, centered);
    }

    static String loadFullscreenTemplate(Context ctx) {
        return buildTemplate(ctx, R.raw.template_fullscreen_raw, true, false);
    }

    static String loadFullscreenRawTemplateNoMargin(Context ctx) {
        return buildTemplate(ctx, R.raw.template_fullscreen_raw, false, false);
    }

    /**
     * ###HEIGHT### becomes "50" when the third argument is true and "90" when it is false.
     * ###BODY-MARGIN### becomes automatic left and right margins when centered, otherwise a zero
     * margin. String.replace substitutes every occurrence. For example,
     * loadRegularTemplateNoMargin(ctx, true) fills in 90 and automatic margins.
     */
    private static String buildTemplate(Context ctx, @RawRes int resId, boolean tall, boolean centered) {
        return DeviceUtils
            .readRawResource(ctx, resId)
            .replace("###HEIGHT###", tall ? "50" : "90")
            .replace("###BODY-MARGIN###", centered ? "margin-left: auto; margin-right: auto;" : "margin: 0px;");
    }

}
