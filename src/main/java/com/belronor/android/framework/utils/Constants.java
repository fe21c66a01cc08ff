package com.belronor.android.framework.utils;

import java.util.Locale;

/**
 * Values shared by the SDK's parsers and services.
 */
public final class Constants {
    /** The services write numbers and dates in US English whatever the device locale. */
    public static final Locale SERVICE_LOCALE = Locale.US;

    private Constants() {
    }
}
