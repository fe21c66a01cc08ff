package com.garrotor.capi;

/**
 * Content lookup listener, notifies the caller when
 * Content API server responds with search data or error.
 * Search data is responsed asynchronously.
 * 
 */
public interface ContentLookupListener {
	/**
	 * Notifies that learched data is ready
	 * @param lookupData - search data
	 */
	void onSuccess(ContentResult lookupData);
	
	/**
	 * Notify what went wrong
	 * @param error - error cause
	 */
	void onFailure(ContentError error);
}
