/*
 * Opens geo: URLs with an ACTION_VIEW intent, and tells the listener of completion only when
 * startActivity does not throw.
 */
package com.garrotor.advert.internal.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Handler for geo: URLs
 */
public class GeoUrlHandler extends UrlHandler {
	private final Context context;

	public GeoUrlHandler(Context context, Listener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	public boolean handleUrl(String url) {
		if(!url.startsWith("geo:")) return false;
		
		try {
			Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(mapsIntent);
			
			notifyCompleted();
		} catch (Exception e) {}
		
		// Returns true for every geo: URL, even if starting the activity threw, so a
		// UrlHandlerChain stops here either way.
		return true;
	}
}
