package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * The report a tropical model track comes from, by the feed's report code (ignoring case); unknown
 * codes are UNKNOWN.
 */
public enum TropicalModelTrackReportType {
    FORECAST("FCST"),
    ADVISORY("ADV"),
    BEST_TRACK("BEST"),
    UNKNOWN(null);

    private final String mCode;

    TropicalModelTrackReportType(String code) {
        mCode = code;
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
