/*
 * Sends mailto: URLs to an email app through an ACTION_SENDTO intent, and calls the listener only
 * when startActivity does not throw.
 */
package com.garrotor.advert.internal.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Handler for mailto: URLs for email clients
 */
public class MailtoUrlHandler extends UrlHandler {
	private final Context context;

	public MailtoUrlHandler(Context context, Listener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	public boolean handleUrl(String url) {
		if(!url.startsWith("mailto:")) return false;

		try {
			Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			context.startActivity(mailIntent);

			notifyCompleted();
		} catch (Exception e) {}

		// Any mailto: URL counts as handled even when no activity could be started, so later
		// handlers in a chain never see it.
		return true;
	}
}
