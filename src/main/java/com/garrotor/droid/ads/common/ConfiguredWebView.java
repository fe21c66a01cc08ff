/*
 * Gives every instance, whether built in code or inflated from XML, the same setup by calling
 * VerveUtils.configureWebView on itself right after the WebView constructor runs.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.garrotor.droid.adwrapper.v2.VerveUtils;

/**
 * WebView that applies the app's WebView configuration when it is created.
 */

public class ConfiguredWebView extends WebView {
	public ConfiguredWebView(Context context) {
		super(context);
		VerveUtils.configureWebView(this);
	}

	public ConfiguredWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		VerveUtils.configureWebView(this);
	}

	public ConfiguredWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		VerveUtils.configureWebView(this);
	}
}
