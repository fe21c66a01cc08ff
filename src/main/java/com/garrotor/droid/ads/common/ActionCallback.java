/*
 * A single-method callback with no arguments and no result, implemented by callers.
 */
package com.garrotor.droid.ads.common;

public interface ActionCallback {
	public void run();
}
