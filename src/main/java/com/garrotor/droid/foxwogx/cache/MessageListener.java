package com.garrotor.droid.foxwogx.cache;

/**
 * A simple listener interface for messages.
 */
public interface MessageListener {
	/**
	 * Receives each message text. Failures arrive through onError instead.
	 */
	void onMessage(String message);
	void onError(Exception ex);
}
