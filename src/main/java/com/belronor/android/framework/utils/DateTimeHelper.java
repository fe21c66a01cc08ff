package com.belronor.android.framework.utils;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * Date and time display helpers that follow the device's 12/24-hour setting.
 */
public final class DateTimeHelper {
    private DateTimeHelper() {
    }

    /** The pattern string for the device's clock: the 24-hour one when the device uses 24 hours. */
    public static String chooseFormat(int pattern12ResId, int pattern24ResId, Context context) {
        return context.getString(DateFormat.is24HourFormat(context) ? pattern24ResId : pattern12ResId);
    }
}
