package com.garrotor.advert.demographics;

import androidx.annotation.Nullable;

/**
 * toString gives the display string that getEducationForValue accepts back.
 */
public enum VWEducation {
    NONE("None"),
    HIGH_SCHOOL("High School"),
    SOME_COLLEGE("Some College"),
    POST_SECONDARY("Post Secondary"),
    ASSOCIATE("Associate"),
    BACHELORS("Bachelors"),
    MASTERS("Masters"),
    DOCTORATE("Doctorate"),
    UNKNOWN("Unknown");
    
    private final String value;

    private VWEducation(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match on the display string, e.g. "High School". Null or no match
     * gives UNKNOWN.
     */
    public static VWEducation getEducationForValue(@Nullable String value) {
        if (value == null) {
            return UNKNOWN;
        }
        VWEducation[] values = values();
        for (VWEducation education : values) {
            if (value.equals(education.value)) {
                return education;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
