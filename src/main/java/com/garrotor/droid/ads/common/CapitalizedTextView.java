/*
 * Text view that always shows its text in upper case.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;

/**
 * Capitalized text view - shows its text in upper case
 */
public class CapitalizedTextView extends CssTextView {
    public CapitalizedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CapitalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapitalizedTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // toString() is called on the text, so it must not be null here. Any spans are dropped,
        // because the text becomes a plain String. Upper-casing follows the default locale.
        super.setText(text.toString().toUpperCase(), type);
    }
}
