/*
 * Base for ad views, holding the Context, a data value, and the scheme and custom query set
 * through CustomOptions.
 */
package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;

abstract class BaseAdView<T> implements CustomOptions {

    final Context context;
    T data;

    String scheme;
    String customQuery;

    BaseAdView(Context context) {
        super();
        this.context = context;
    }

    /**
     * Compares the context's class name, ignoring case, with the SDK's current activity name; any
     * exception, such as from a non-Activity or null context, yields false.
     */
    boolean isCurrentActivity(Context activity) {
        boolean adReturned = false;
        try {
            VerveAdSDK sdk = VerveAdSDK.instance();
            adReturned = ((Activity)activity).getClass().getName().equalsIgnoreCase(sdk.getCurrentActivityName());
        } catch(Exception e) {
        }
        return adReturned;
    }

    @Override
    public void setCustomQuery(String query) {
        customQuery = query;
    }

    @Override
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
