/*
 * Stops the HTML5 video that belongs to a given web view by reaching into platform webkit classes
 * through reflection. The constructor resolves the proxy class, its web view field and the
 * getWebView method once. clean reads the player's static current proxy, checks through
 * isCurrentProxy that it belongs to the given view, then pauses, resets and releases the static
 * video view and clears the proxy. A class or member that cannot be found ends the work silently
 * instead of throwing.
 */
package com.garrotor.advert.internal.webview;

import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Html5VideoPauser implements WebViewCleanup {
	
	/**
	 * These stay null if the constructor's lookup fails partway; later uses then fail inside a try
	 * block and the cleanup quietly does nothing.
	 */
	private Class<?> html5ProxyClass;
	private Field webViewField;
	private Method getWebViewMethod;

	public Html5VideoPauser() {
		try {
			html5ProxyClass = Class.forName("android.webkit.HTML5VideoViewProxy");
			webViewField = html5ProxyClass.getDeclaredField("mWebView");
			webViewField.setAccessible(true);
			Class<?> webViewClassic = Class.forName("android.webkit.WebViewClassic");
			getWebViewMethod = webViewClassic.getDeclaredMethod("getWebView");
		} catch (Exception e) {
			// -- safe code, if it wasn't possible to fetch classes and pause video
		}
	}

	@Override
	public void clean(AdWebView webView) {
		try {
			Class<?> html5VideoViewClass = Class.forName("android.webkit.HTML5VideoView");
			Class<?> videoPlayerClass = Class.forName("android.webkit.HTML5VideoViewProxy$VideoPlayer");
			Field currentProxyField = videoPlayerClass.getDeclaredField("mCurrentProxy");
			currentProxyField.setAccessible(true);
			
			// The field is static, so get(null) reads the proxy shared by the player; null means
			// no video is active.
			Object currentHTMLVideoViewProxy = currentProxyField.get(null);
			if (currentHTMLVideoViewProxy == null || !isCurrentProxy(currentHTMLVideoViewProxy, webView)) {
				return;
			}
			
			Field htmVideoViewField = videoPlayerClass.getDeclaredField("mHTML5VideoView");
			htmVideoViewField.setAccessible(true);
			// Also static: the one video view currently driven by the player.
			Object videoView = htmVideoViewField.get(null);
			if (videoView != null) {
				// -- pause, reset and release the current video
				try {
					// Each of the three steps has its own try, so a missing method only skips that
					// step; any other exception goes to the outer catch and also skips the steps
					// after it and the proxy reset.
					Method pauseAndDispatch = html5VideoViewClass.getDeclaredMethod("pauseAndDispatch", html5ProxyClass);
					pauseAndDispatch.invoke(videoView, currentHTMLVideoViewProxy);
				} catch(NoSuchMethodException ignored){}
				
				try {
					Method reset = html5VideoViewClass.getDeclaredMethod("reset");
					reset.invoke(videoView);
				} catch(NoSuchMethodException ignored){}
				
				try {
					Method release = html5VideoViewClass.getDeclaredMethod("release");
					release.invoke(videoView);
				} catch(NoSuchMethodException ignored){}
			}
			
			// Clearing the static proxy is reached only when it matched this web view, so another
			// view's video is left alone.
			currentProxyField.set(null, null);
		} catch (Exception e) {
			// -- safe code, if it wasn't possible to fetch classes and pause video
		}
	}
	
	private boolean isCurrentProxy(Object proxy, WebView webView) {
		try {
			 Object webViewObject = webViewField.get(proxy);
			 if(webViewObject == null) {
				 return false;
			 }
			 
			 Class<?> adwebViewClass = webViewObject.getClass();
			 Object associatedWebView = webViewObject;
			 String className = adwebViewClass.getName();
			 // When the proxy holds a WebViewClassic, its getWebView result is used for the
			 // comparison instead.
			 if (className.equals("android.webkit.WebViewClassic")) {
				 associatedWebView = getWebViewMethod.invoke(webViewObject);
			 }

		     // The match is decided by equal hashCode values of the two objects.
		     if (associatedWebView.hashCode() == webView.hashCode()) {
		         // -- the proxy belongs to the given web view
		    	 return true;
		     }
		} catch (Exception e) {
			// -- safe code, if it wasn't possible to fetch classes and pause video
		}
		
		// Also returned when the proxy has no web view or any reflection step fails.
		return false;
	}

}
