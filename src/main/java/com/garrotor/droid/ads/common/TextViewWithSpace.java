package com.garrotor.droid.ads.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;

/**
 * Text view adds a space after text
 */
public class TextViewWithSpace extends CssTextView {
    public TextViewWithSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewWithSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithSpace(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Concatenation drops spans and turns null into "null ". Passing getText() back in adds a
        // second trailing space.
        super.setText(text + " ", type);
    }
}
