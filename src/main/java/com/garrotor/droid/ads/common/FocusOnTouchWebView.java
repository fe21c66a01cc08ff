package com.garrotor.droid.ads.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garrotor.droid.adwrapper.v2.VerveUtils;

import si.garratia.inuit.android.ui.webvideo.VideoWebView;

/**
 * WebView implementation that calls 'requestFocus' method upon a touch down event
 * passed to its' 'onTouchEvent' method, if it is clickable and not focused yet.
 *
 */
public class FocusOnTouchWebView extends VideoWebView {

	/**
	 * This is the only constructor open to callers; the others are private.
	 */
	public FocusOnTouchWebView(Activity activity) {
		super(activity);
		VerveUtils.configureWebView(this);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    // The default handling runs first and its result is returned unchanged. Focus is requested
	    // only on a down press of a clickable view that does not hold focus yet.
	    boolean retValue = super.onTouchEvent(event);
    	if(isClickable() && event.getAction()==MotionEvent.ACTION_DOWN && !hasFocus()){
    		requestFocus();
    	}
    	return retValue;
    }

	private FocusOnTouchWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		VerveUtils.configureWebView(this);
	}

	private FocusOnTouchWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		VerveUtils.configureWebView(this);
	}
}
