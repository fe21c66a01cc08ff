/*
 * Declares the resolver link for the UrbanAirship push type. It counts as configured only when the
 * sender ID string resource is present along with a complete production key/secret pair or a
 * complete development pair. When both hold, the base resolver loads the handler class named here
 * by reflection.
 */
package com.garrotor.droid.foxwogx.pushnotifications;

import com.garrotor.droid.adwrapper.v2.AppResources;

class UrbanAirshipResolver extends PushHandlerResolver {
    private static final String TYPE = "UrbanAirship";
    final static String KEY_SENDER_ID = "ua_gcm_id";

    final static String KEY_APP_KEY = "ua_key";
    final static String KEY_APP_SECRET = "ua_secret";

    final static String KEY_APP_KEY_DEV = "ua_key_dev";
    final static String KEY_APP_SECRET_DEV = "ua_secret_dev";

    @Override
    protected boolean isConfigured() {
        // Each lookup passes null as the default, so a missing resource shows up as null in the
        // check below.
        String senderID = AppResources.getStringResource(KEY_SENDER_ID, null);
        String key = AppResources.getStringResource(KEY_APP_KEY, null);
        String secret = AppResources.getStringResource(KEY_APP_SECRET, null);
        String devKey = AppResources.getStringResource(KEY_APP_KEY_DEV, null);
        String devSecret = AppResources.getStringResource(KEY_APP_SECRET_DEV, null);
        // For example, a sender ID with only the development key and secret gives true. A
        // production key without its secret and no development pair gives false. Any pair without
        // a sender ID gives false.
        return ((key != null && secret != null) || (devKey != null && devSecret != null)) && senderID != null;
    }

    @Override
    protected String getHandlerClassName() {
        return "com.garrotor.droid.foxwogx.pushnotifications.UAPushHandler";
    }

    @Override
    String getType() {
        return TYPE;
    }
}
