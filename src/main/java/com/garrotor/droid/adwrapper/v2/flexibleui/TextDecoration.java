/*
 * Wraps a text-decoration value, turning exactly "underline" into Paint.UNDERLINE_TEXT_FLAG; any
 * other value, including null, leaves the flags at 0.
 */
package com.garrotor.droid.adwrapper.v2.flexibleui;

import android.graphics.Paint;

public class TextDecoration {

    private String value;
    private int flags;

    private static final String UNDERLINE = "underline";

    public TextDecoration(String value)
    {
        this.value = value;
        if (UNDERLINE.equals(value))
            this.flags = Paint.UNDERLINE_TEXT_FLAG;
    }

    public String getValue() {
        return value;
    }

    public int getFlags() {
        return flags;
    }
}
