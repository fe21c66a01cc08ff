/*
 * Declares the methods a page in an ad WebView can call, plus a few host-side calls. Annotated
 * methods become callable from JavaScript once an implementation is registered with the WebView.
 * Most take a callbackId string that names which JavaScript callback receives the result, and
 * numbers and flags arrive as strings.
 */
package com.garrotor.advert;

import android.webkit.JavascriptInterface;

/**
 * Bridge interface for the js on an ad webview
 */
public interface AdWebBridge {
	@JavascriptInterface
	void subscribeScrollDataListener(String callbackId);

	@JavascriptInterface
	void unsubscribeScrollDataListener(String callbackId);

	@JavascriptInterface
	void subscribeVisibilityChangeListener(String callbackId);

	@JavascriptInterface
	void unsubscribeVisibilityChangeListener(String callbackId);

	@JavascriptInterface
	boolean getDefaultVisibility();

	@JavascriptInterface
	boolean isVisible();

	@JavascriptInterface
	void subscribeDeviceAttributesListener(String callbackId);

	@JavascriptInterface
	void unsubscribeDeviceAttributesListener(String callbackId);

	@JavascriptInterface
	void getDeviceAttributes(String callbackId);

	@JavascriptInterface
	void userLocation(String callbackId);

	@JavascriptInterface
	void getMediaPlaybackRequiresUserAction(String callbackId);

	@JavascriptInterface
	void canOpen(String uri, String callbackId);

	@JavascriptInterface
	void share(String callbackId, String subject, String text, String imageURL, String dialogTitle);

	@JavascriptInterface
	void registerCreative(String creativeId, String adLabel);

	@JavascriptInterface
	void getStyling(String callbackId);

	/**
	 * Width and height arrive as strings, so the implementation must parse them and cope with text
	 * that is not a number.
	 */
	@JavascriptInterface
	void requestNewBounds(String newWidthStr, String newHeightStr, String callbackId);

	@JavascriptInterface
	void setTouchIgnoreZones(String jsonZones, String callbackId);

	@JavascriptInterface
	void setWindowTransparent(String isTransparentStr);

	@JavascriptInterface
	void scheduleLocalNotification(String jsonNotification, String alternativeURI, String callbackId);

	/**
	 * This method and the next two carry no JavascriptInterface annotation, so page scripts cannot
	 * reach them and only native code calls them.
	 */
	void handleDownload(String uriStr, String contentDispostionStr, String mimetype, String contentLengthStr, String userAgent);

	void runShareIntent(String callbackId, String subject, String text, String imageUrl, String dialogTitle);

	void onScrollDataEvent(String jsonScrollEvent);

	@JavascriptInterface
	void sendScrollDataEvent(String jsonString);
}
