package com.garrotor.droid.adwrapper.v2;

/**
 * Simple adapter class for ScrollCallback.
 */
class ScrollCallbackAdapter implements DetailsActivity.SimpleCallback
{
	/**
	 * - the scroll callback whose captured values are used
	 */
	final ScrollCallback callback;
	
	/**
	 * Creates callback adapter.
	 * @param callback ScrollCallback
	 */
	ScrollCallbackAdapter(ScrollCallback callback)
		{ this.callback = callback; }

	/**
	 * Implements onComplete() and passes the values of the ScrollCallback to its gallery adapter.
	 */
	@Override public void onComplete()
		{ callback.galleryAdapter.setupMiddleAd(callback.scrollView, callback.middleAdWebView, callback.container); }
}
