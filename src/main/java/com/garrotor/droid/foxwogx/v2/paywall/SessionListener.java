package com.garrotor.droid.foxwogx.v2.paywall;

/**
 * Result callback passed to LoginSession.setCallback.
 */
public interface SessionListener {

	void onSuccess();
	void onFailure();

}
