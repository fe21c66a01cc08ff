package com.garrotor.advert.demographics;

import androidx.annotation.Nullable;

/**
 * Ranges are inclusive at both ends and run from 0 with no gaps. Ages below 0 give UNKNOWN.
 */
public enum VWAgeRange {
    UNDER_13(0, 12, "Under 13"),
    FROM_13_TO_17(13, 17, "13 to 17"),
    FROM_18_TO_24(18, 24, "18 to 24"),
    FROM_25_TO_34(25, 34, "25 to 34"),
    FROM_35_TO_44(35, 44, "35 to 44"),
    FROM_45_TO_54(45, 54, "45 to 54"),
    FROM_55_TO_64(55, 64, "55 to 64"),
    FROM_65_AND_OVER(65, Integer.MAX_VALUE, "65 and Over"),
    UNKNOWN(-1, -1, "Unknown");
    
    private final int from;
    private final int to;
    private final String value;

    private VWAgeRange(int from, int to, String value) {
        this.from = from;
        this.to = to;
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Exact, case-sensitive match on the display string, e.g. "18 to 24". Null or no match gives
     * UNKNOWN.
     */
    public static VWAgeRange getAgeRangeForValue(@Nullable String value) {
        if (value == null) {
            return UNKNOWN;
        }
        VWAgeRange[] values = values();
        for (VWAgeRange range : values) {
            if (value.equals(range.value)) {
                return range;
            }
        }
        return UNKNOWN;
    }

    /**
     * For example, 24 gives FROM_18_TO_24 and 90 gives FROM_65_AND_OVER.
     */
    static VWAgeRange getRangeForAge(int age) {
        VWAgeRange[] values = values();
        for (VWAgeRange range : values) {
            if (age >= range.from && age <= range.to) {
                return range;
            }
        }
        return UNKNOWN;
    }
}
