package com.belronor.android.framework.map.overlay.geodata.model;

import android.text.TextUtils;

/**
 * Front kinds as the fronts feed names them (ignoring case); any other text is NONE.
 */
public enum WeatherFrontType {
    COLD("(?i)cold"),
    WARM("(?i)warm"),
    STATIONARY("(?i)stationary"),
    OCCLUDED("(?i)occluded"),
    DRY_LINE("(?i)dry[ _]?line"),
    NONE(null);

    private final String mStrPtrn;

    WeatherFrontType(String strPtrn) {
        mStrPtrn = strPtrn;
    }

    public static WeatherFrontType getWeatherFrontTypeForStr(String str) {
        if (!TextUtils.isEmpty(str)) {
            String text = str.trim();
            for (WeatherFrontType type : values()) {
                if (type.mStrPtrn != null && text.matches(type.mStrPtrn)) {
                    return type;
                }
            }
        }
        return NONE;
    }
}
