package com.garrotor.advert.internal.intent;

/**
 * Base class for handlers of click URLs.
 */
public abstract class UrlHandler {
	/**
	 * Attempt to handle the URL.
	 * 
	 * @param url the URL to handle
	 * @return true if this object handled the URL, false if not
	 */
	public abstract boolean handleUrl(String url);
	
	protected Listener listener;
	
	public UrlHandler(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * The listener may be null, and then completion is not reported.
	 */
	protected void notifyCompleted() {
		if(listener != null) {
			listener.onFinished();
		}
	}
	
	public interface Listener {
		void onFinished();
	}
}
