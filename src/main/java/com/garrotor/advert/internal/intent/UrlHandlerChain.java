package com.garrotor.advert.internal.intent;

import java.util.ArrayList;
import java.util.List;

public class UrlHandlerChain {
	private final List<UrlHandler> handlers = new ArrayList<UrlHandler>();

	public UrlHandlerChain() {
	}
	
	public void addHandler(UrlHandler handler) {
		handlers.add(handler);
	}
	
	/**
	 * Attempt to handle the URL.
	 * 
	 * @param url the URL to handle
	 * @return true if one of the handlers in this chain handled the URL, false if not
	 */
	public boolean handleUrl(String url) {
		// Handlers run in the order added, and the first to return true ends the search. An empty
		// chain returns false.
		for(UrlHandler handler : handlers) {
			if(handler.handleUrl(url)) {
				return true;
			}
		}
		return false;
	}
}
