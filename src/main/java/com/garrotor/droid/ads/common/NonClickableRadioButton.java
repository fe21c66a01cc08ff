/*
 * Radio button that ignores all touch input, so its checked state changes only through code.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Non clickable radio button
 * */
public class NonClickableRadioButton extends AppCompatRadioButton {
    public NonClickableRadioButton(Context context) {
        super(context);
    }

    public NonClickableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonClickableRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super means touches never reach the button. It neither
        // toggles nor shows pressed feedback, and the event stays free for views behind it.
        return false;
    }
}
