/*
 * Builds permission names by prefixing the application ID from BuildConfig, e.g. the ID followed
 * by ".permission.C2D_MESSAGE".
 */
package com.garrotor.droid.core;

public final class Permissions {

    /**
     * Permission strings.
     */
    public static final class PermissionStrings {
        public static final String C2D_MESSAGE_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.C2D_MESSAGE";
        public static final String UA_DATA_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.UA_DATA";
    }
}
