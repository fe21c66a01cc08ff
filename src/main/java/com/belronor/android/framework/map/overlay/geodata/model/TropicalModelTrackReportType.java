package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.R;

/**
 * The report a tropical model track comes from, by the feed's report code (ignoring case); unknown
 * codes are UNKNOWN. Each type has its own colour.
 */
public enum TropicalModelTrackReportType {
    FORECAST("FCST", R.color.tropical_model_track_forecast_color),
    ADVISORY("ADV", R.color.tropical_model_track_advisory_color),
    BEST_TRACK("BEST", R.color.tropical_model_track_best_track_color),
    UNKNOWN(null, R.color.tropical_model_track_unknown_color);

    private final String mCode;
    private final int mColorResId;

    TropicalModelTrackReportType(String code, int colorResId) {
        mCode = code;
        mColorResId = colorResId;
    }

    public int getColorResId() {
        return mColorResId;
    }

    public static TropicalModelTrackReportType getReportTypeFromString(String str) {
        if (str != null) {
            for (TropicalModelTrackReportType type : values()) {
                if (type.mCode != null && type.mCode.equalsIgnoreCase(str.trim())) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
