package com.garrotor.advert.demographics;

import androidx.annotation.Nullable;

/**
 * toString gives the display string that getGenderForValue accepts back.
 */
public enum VWGender {
    FEMALE("Female"),
    MALE("Male"),
    OTHER("Other"),
    UNKNOWN("Unknown");
    
    public static final String AD_CELL_KEY = "gender";
    private final String value;

    private VWGender(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match, e.g. "Female". Null or no match gives UNKNOWN.
     */
    public static VWGender getGenderForValue(@Nullable String value) {
        if (value == null) {
            return UNKNOWN;
        }
        VWGender[] values = values();
        for (VWGender gender : values) {
            if (value.equals(gender.value)) {
                return gender;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
