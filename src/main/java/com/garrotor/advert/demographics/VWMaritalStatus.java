package com.garrotor.advert.demographics;

import androidx.annotation.Nullable;

/**
 * toString gives the display string that getMaritalStatusForValue accepts back.
 */
public enum VWMaritalStatus {
    DIVORCED("Divorced"),
    MARRIED("Married"),
    NEVER_MARRIED("Never Married"),
    SEPARATED("Separated"),
    WIDOWED("Widowed"),
    UNKNOWN("Unknown");
    
    private final String value;

    private VWMaritalStatus(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match, e.g. "Never Married". Null or no match gives UNKNOWN.
     */
    public static VWMaritalStatus getMaritalStatusForValue(@Nullable String value) {
        if (value == null) {
            return UNKNOWN;
        }
        VWMaritalStatus[] values = values();
        for (VWMaritalStatus status : values) {
            if (value.equals(status.value)) {
                return status;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
