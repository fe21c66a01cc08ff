/*
 * Contract for showing, attaching to an activity, pausing, hiding and releasing a web video's
 * fullscreen custom view.
 */
package com.garrotor.advert.internal.webview;

import android.view.View;
import android.webkit.WebChromeClient;

public interface CustomViewHandler {
	
	void release();
	
	void show(View view, WebChromeClient.CustomViewCallback callback);
	
	boolean attachToActivity(VideoActivity videoActivity);
	
	void hide();
	
	void pause();

}
