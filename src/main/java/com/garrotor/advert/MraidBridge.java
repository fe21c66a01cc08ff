/*
 * Declares the MRAID calls a creative's JavaScript can make on the host, each exposed through the
 * JavascriptInterface annotation once an implementation is registered. Properties and positions
 * pass as strings in both directions, so any structure must be encoded in those strings.
 */
package com.garrotor.advert;

import android.webkit.JavascriptInterface;

/**
 * Bridge that provides mraid js methods
 */

public interface MraidBridge {
	@JavascriptInterface
	public void close();

	@JavascriptInterface
	public void resize();

	@JavascriptInterface
	public void expand();

	@JavascriptInterface
	public void expand(String url);

	@JavascriptInterface
	public void useCustomClose(boolean useCustomClose);

	@JavascriptInterface
	public void open(String address);

	@JavascriptInterface
	public void playVideo(String address);

	@JavascriptInterface
	public void storePicture(String address);

	@JavascriptInterface
	public void createCalendarEvent(String parameters);

	/**
	 * Answers whether a named feature is available, returning the boolean directly to the calling
	 * script.
	 */
	@JavascriptInterface
	public boolean supports(String feature);

	@JavascriptInterface
	public String getVersion();

	@JavascriptInterface
	public String getDefaultPosition();

	@JavascriptInterface
	public String getCurrentPosition();

	@JavascriptInterface
	public String getMaxSize();

	@JavascriptInterface
	public String getScreenSize();

	@JavascriptInterface
	public boolean isViewable();

	@JavascriptInterface
	public String getExpandProperties();

	@JavascriptInterface
	public void setExpandProperties(String properties);

	@JavascriptInterface
	public String getResizeProperties();

	@JavascriptInterface
	public void setResizeProperties(String properties);

	@JavascriptInterface
	public String getOrientationProperties();

	@JavascriptInterface
	public void setOrientationProperties(String properties);

	@JavascriptInterface
	public String getState();

	@JavascriptInterface
	public String getPlacementType();

	/**
	 * These two take no arguments, so they only signal that a listener was added or removed, not
	 * which event or listener.
	 */
	@JavascriptInterface
	public void onAddEventListener();

	@JavascriptInterface
	public void onRemoveEventListener();

}
