/*
 * Maps CSS image scale keywords to image placement modes and back: fromCssValue reads a keyword,
 * and getName returns the keyword of a constant rather than its enum name.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

public enum ImageScaleType {

    FIT_XY("scale-to-fill"),
    FIT_CENTER("scale-aspect-fit"),
    CENTER_CROP("scale-aspect-fill"),
    LEFT("left"),
    RIGHT("right"),
    CENTER("center");

    private String cssValue;

    ImageScaleType(String cssValue) {
        this.cssValue = cssValue;
    }

    public static ImageScaleType fromCssValue(String cssValue) {
        // Matching is exact and case-sensitive; null or any unknown keyword, e.g. "Left", falls
        // back to CENTER_CROP.
        ImageScaleType result = CENTER_CROP;

        if ("scale-to-fill".equals(cssValue))
            result = FIT_XY;
        else if ("scale-aspect-fit".equals(cssValue))
            result = FIT_CENTER;
        else if ("scale-aspect-fill".equals(cssValue))
            result = CENTER_CROP;
        else if ("left".equals(cssValue))
            result = LEFT;
        else if ("right".equals(cssValue))
            result = RIGHT;
        else if ("center".equals(cssValue))
            result = CENTER;

        return result;
    }

    public String getName() {
        return cssValue;
    }

}
