/*
 * Callbacks that tell the caller whether LoginSession.logout worked.
 */
package com.garrotor.droid.foxwogx.v2.paywall;

/**
 * Result of LoginSession.logout.
 */
public interface SessionListener {

	void onLogoutSucceeded();
	void onLogoutFailed();

}
