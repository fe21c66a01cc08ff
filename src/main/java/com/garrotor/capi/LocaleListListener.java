package com.garrotor.capi;

import java.util.List;

/**
 * Callback for locale listing.
 * 
 */
public interface LocaleListListener {
	/**
	 * Called when locale list is received and parsed.
	 * 
	 * @param locales
	 *            list of locales
	 */
	void onSuccess(List<LocaleInfo> locales);

	/**
	 * Called when an attempt to retrieve locales failed.
	 * 
	 * @param exception
	 *            error
	 */
	void onFailure(ContentError exception);
}
