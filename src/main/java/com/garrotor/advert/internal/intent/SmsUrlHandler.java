/*
 * Passes sms: and smsto: URLs to a messaging app through an ACTION_SENDTO intent, and calls the
 * listener only after a launch that did not throw.
 */
package com.garrotor.advert.internal.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SmsUrlHandler extends UrlHandler {
    private final Context context;

    public SmsUrlHandler(Context context, Listener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public boolean handleUrl(String url) {
        // Any other scheme returns false, so the next handler in a chain can try it.
        if(!url.startsWith("sms:") && !url.startsWith("smsto:")) return false;

        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            context.startActivity(intent);

            notifyCompleted();
        } catch (Exception e) {}

        // Returned even when the launch failed.
        return true;
    }
}
