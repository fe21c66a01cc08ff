package com.garrotor.capi;

/**
 * Three argument-free callbacks: onStart2, onStop2 and onRetry.
 */
public interface Lifecycle {
    void onStart2();
	void onStop2();
    void onRetry();
}
