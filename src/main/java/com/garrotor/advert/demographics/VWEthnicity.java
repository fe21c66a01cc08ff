package com.garrotor.advert.demographics;

import androidx.annotation.Nullable;

/**
 * toString gives the display string that getEthnicityForValue accepts back.
 */
public enum VWEthnicity {
    AFRICAN("African"),
    ASIAN("Asian"),
    EUROPEAN("European"),
    HISPANIC("Hispanic"),
    UNKNOWN("Unknown");
    
    private final String value;

    private VWEthnicity(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match, e.g. "Asian". Null or no match gives UNKNOWN.
     */
    public static VWEthnicity getEthnicityForValue(@Nullable String value) {
        if (value == null) {
            return UNKNOWN;
        }
        VWEthnicity[] values = values();
        for (VWEthnicity ethnicity : values) {
            if (value.equals(ethnicity.value)) {
                return ethnicity;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
