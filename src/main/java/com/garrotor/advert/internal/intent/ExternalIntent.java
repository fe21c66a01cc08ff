package com.garrotor.advert.internal.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands URLs of app schemes (intent:, tel:, market:, ...) to the app that handles them. Web URLs and
 * the schemes with handlers of their own (sms, mailto, geo) are left to the other handlers.
 */
public class ExternalIntent extends UrlHandler {
    private final Context context;

    public ExternalIntent(Context context, Listener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public boolean handleUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("javascript") || scheme.equalsIgnoreCase("about")
                || scheme.equalsIgnoreCase("data") || scheme.equalsIgnoreCase("sms")
                || scheme.equalsIgnoreCase("smsto") || scheme.equalsIgnoreCase("mailto")
                || scheme.equalsIgnoreCase("geo")) {
            return false;
        }
        try {
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
            if (url.startsWith("intent:")) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            notifyCompleted();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
