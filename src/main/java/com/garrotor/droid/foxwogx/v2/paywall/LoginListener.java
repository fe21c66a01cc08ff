/*
 * Callbacks through which a LoginSession reports the outcome of checkAccess or requestLogin.
 */
package com.garrotor.droid.foxwogx.v2.paywall;

public interface LoginListener {
	
	void onLoginSucceeded();
	void onLoginRequired();
	void onAccessGranted();
	void onLoginError(Exception exception);
	void onLoginFailed(Exception exception);
	
}
