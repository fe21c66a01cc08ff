package com.garrotor.advert;

public interface SplashAdResultListener extends SplashAdListener {
	/**
	 * Adds delivery of the AdTrackingSink on top of the SplashAdListener callbacks.
	 */
	void onTrackingSinkReady(AdTrackingSink sink);

	/**
	 * Receives the error of a failed request in place of onAdFailed.
	 */
	void onAdError(AdError error);

	/**
	 * Receives the empty response in place of onAdFailed.
	 */
	void onNoAdReturned(AdResponse response);
}
