package com.belronor.android.framework.utils;

import android.content.res.Resources;

/**
 * Screen unit conversions by the device's display density.
 */
public final class UnitsConvertor {
    private UnitsConvertor() {
    }

    public static float convertDipToPx(double dip) {
        return (float) (dip * Resources.getSystem().getDisplayMetrics().density);
    }
}
