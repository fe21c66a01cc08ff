package com.garrotor.advert.location;

import android.text.TextUtils;

/**
 * Parses values that can appear in "on"/"off" form
 */
public class ToggleParser {
    /**
     * "off" gives 0 and "on" gives 1; null, empty or any other text, including other casing, gives
     * 2.
     */
    public static int parseToggle(String value) {
        if (!TextUtils.isEmpty(value)) {
            switch (value) {
                case "off":
                    return 0;
                case "on":
                    return 1;
                default:
                    return 2;
            }
        } else {
            return 2;
        }
    }
}
