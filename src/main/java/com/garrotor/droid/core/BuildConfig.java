package com.garrotor.droid.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garrotor.droid.foxwogx";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2019161001;
    public static final String VERSION_NAME = "1.3.41.0";

    public static final String PUSH_PROVIDER = "urbanairship";
    public static final String CRASH_PROVIDER = "crashlytics";
    public static final String CRASH_REPORTER_FLAVOR = "urbanairshipCrashlytics";
    public static final boolean ENABLE_PUSH = true;
    public static final boolean ENABLE_CRASH_REPORTS = true;
    public static final boolean ENABLE_DEBUG_LOGGING = false;
}
