package com.garrotor.capi;

/**
 * Server status callbacks: a new registration is required, the hierarchy is to be refreshed, or a
 * retry is asked for.
 */
public interface Lifecycle {
    void onRegistrationRequired();
	void onHierarchyRefresh();
    void onRetry();
}
