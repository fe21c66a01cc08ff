package com.garrotor.droid.ads.common;

import android.content.Context;
import android.text.TextUtils;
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
        // Null clears the view and passing getText() back in keeps it as is; otherwise a space is
        // appended and any spans are kept.
        if (text == null || text == getText()) {
            super.setText(text, type);
            return;
        }
        super.setText(TextUtils.concat(text, " "), type);
    }
}
