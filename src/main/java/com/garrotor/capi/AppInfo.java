/*
 * Holds the identity of the host application: a required id, a version, a display name and an
 * optional key. fromContext fills the first three from Android package data, and the key stays
 * null until setAppKey is called.
 */
package com.garrotor.capi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * This class holds information about application that uses the API.
 */
public class AppInfo {
    private String appId;
    private String appKey;
    private String version;
    private String appName;

    public AppInfo(String id, String version, String appName) {
        // Only the id is checked; version and name may be null.
        if (id == null) {
            throw new IllegalArgumentException("id must be non-null");
        }
        this.appId = id;
        this.version = version;
        this.appName = appName;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static AppInfo fromContext(Context ctx) {
        ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        String version;
        try {
            // Reads the versionName of this app's own package; a NameNotFoundException is rethrown
            // as IllegalStateException.
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot obtain the version");
        }
        // The package name becomes the id, and a null application name becomes an empty string.
        return new AppInfo(applicationInfo.packageName, version, applicationInfo.name == null ? "" : applicationInfo.name);
    }

    public String getAppName() {
        return appName;
    }

    public String getVersion() {
        return version;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppId() {
        return appId;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setAppId(String appId) {
        this.appId = appId;
    }
}
