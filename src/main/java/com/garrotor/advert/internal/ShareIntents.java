package com.garrotor.advert.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The intents of the ad's share call: SMS ("text"), mail, Twitter, Facebook, or the system chooser.
 */
public final class ShareIntents {

    static final String TWITTER_PACKAGE = "com.twitter.android";
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private ShareIntents() {
    }

    /** The text followed by the URL, each when present. */
    static String body(String text, String url) {
        if (TextUtils.isEmpty(url)) {
            return text != null ? text : "";
        }
        return TextUtils.isEmpty(text) ? url : text + " " + url;
    }

    private static Intent send(String title, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, body(text, url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createTextShareIntent(Context context, String title, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body(text, url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createMailShareIntent(Context context, String title, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, body(text, url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createTwitterShareIntent(Context context, String title, String text, String url) {
        Intent intent = send(title, text, url);
        intent.setPackage(TWITTER_PACKAGE);
        return intent;
    }

    public static Intent createFacebookShareIntent(Context context, String text, String url) {
        Intent intent = send(null, text, url);
        intent.setPackage(FACEBOOK_PACKAGE);
        return intent;
    }

    public static Intent createGenericShareIntent(String title, String text, String url) {
        Intent chooser = Intent.createChooser(send(title, text, url), title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }
}
