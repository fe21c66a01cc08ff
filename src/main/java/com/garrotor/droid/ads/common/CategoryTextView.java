package com.garrotor.droid.ads.common;

import android.content.Context;
import android.util.AttributeSet;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;

/**
 * This text view converts its text to upper case when the upper_case_in_side_menu resource is set
 */
public class CategoryTextView extends CssTextView {
    public CategoryTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CategoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryTextView(Context context) {
        super(context);
    }

    /**
     * Sets the text, upper-cased if the upper_case_in_side_menu resource is set
     * @param text - text to set
     * @param type - buffer type of this text
     * */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // The flag is read on every call, so it follows the current configuration. When the flag
        // is set, spans are dropped and the text must not be null. Otherwise the CharSequence
        // passes through unchanged.
        if (getResources().getBoolean(R.bool.upper_case_in_side_menu)) {
            super.setText(text.toString().toUpperCase(), type);
        } else {
            super.setText(text, type);
        }
    }
}
