package com.garrotor.droid.foxwogx.v2.paywall;

/**
 * Receives paywall and login outcomes from a LoginSession.
 */
public interface LoginListener {
	
	void onDismiss();
	void onLoginRequired();
	void onShowPaywall();
	void onLoadError(Exception exception);
	void onPurchaseError(Exception exception);
	
}
