package com.garrotor.advert.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * String helpers of the VAST code.
 */
final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the items with commas; null or empty gives "".
     */
    @NonNull
    static String join(@Nullable List<String> items) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
