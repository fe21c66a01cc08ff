package com.garrotor.advert;

public interface SplashAdResultListener extends SplashAdListener {
	/**
	 * Adds delivery of the AdTrackingSink on top of the SplashAdListener callbacks.
	 */
	void onTrackingSinkReady(AdTrackingSink sink);
}
