package com.garrotor.advert.demographics;

import androidx.annotation.Nullable;

/**
 * The lower bound is included and the upper bound excluded, so each boundary value falls in the
 * higher range.
 */
public enum VWIncomeRange {
    LESS_THAN_25K(0, 25000, "Less than 25K"),
    FROM_25K_TO_50K(25000, 50000, "25 to 50K"),
    FROM_50K_TO_75K(50000, 75000, "50 to 75K"),
    FROM_75K_TO_100K(75000, 100000, "75 to 100K"),
    FROM_100K_TO_150K(100000, 150000, "100 to 150K"),
    FROM_150K_TO_200K(150000, 200000, "150 to 200K"),
    OVER_200K(200000, Integer.MAX_VALUE, "Over 200K"),
    UNKNOWN(-1, -1, "Unknown");
    
    private final int from;
    private final int to;
    private final String value;

    private VWIncomeRange(int from, int to, String value) {
        this.from = from;
        this.to = to;
        this.value = value;
    }

    /**
     * For example, 25000 gives FROM_25K_TO_50K, not LESS_THAN_25K. Negative incomes give UNKNOWN,
     * and so does Integer.MAX_VALUE, since OVER_200K excludes its upper bound.
     */
    static VWIncomeRange getRangeForIncome(int income) {
        VWIncomeRange[] values = values();
        for (VWIncomeRange range : values) {
            if (income >= range.from && income < range.to) {
                return range;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Exact match on the display string, e.g. "25 to 50K". Null or no match gives UNKNOWN.
     */
    public static VWIncomeRange getIncomeRangeForValue(@Nullable String value) {
        if (value == null) {
            return UNKNOWN;
        }
        VWIncomeRange[] values = values();
        for (VWIncomeRange range : values) {
            if (value.equals(range.value)) {
                return range;
            }
        }
        return UNKNOWN;
    }
}
