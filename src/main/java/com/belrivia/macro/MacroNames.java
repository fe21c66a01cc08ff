/*
 * Holds the %NAME% placeholder keys that MacroRegistry stores values under and that
 * TrackerDispatcher searches for in tracking URLs. The arrays group keys by the registry method
 * that fills them or by how they are substituted. The keys contain no regex metacharacters, so the
 * replaceAll calls that use them match them as literal text.
 */
package com.belrivia.macro;

public class MacroNames {
    
    // Placement
    public static final String PROPERTY = "%PROPERTY%";
    /**
     * Each key carries its percent signs, so registry lookups and URL text use the exact same
     * string.
     */
    public static final String PROPERTY_ID = "%PROPERTY_ID%";
    public static final String ZONE = "%ZONE%";
    public static final String ZONE_ID = "%ZONE_ID%";
    public static final String CRID = "%CRID%";
    public static final String ORDID = "%ORDID%";
    public static final String ADVERTISER_ID = "%ADVERTISER_ID%";
    public static final String LINE_ITEM_ID = "%LINE_ITEM_ID%";
    public static final String PLATFORM = "%PLATFORM%";
    public static final String VIDEO_DURATION = "%VIDEO_DURATION%";
    public static final String VALUE = "%VALUE%";
    /**
     * Filled by no registry setter; TrackerDispatcher.replaceMacros replaces it last with the name
     * passed to dispatch.
     */
    public static final String EVENT_NAME = "%EVENT_NAME%";
    public static final String TRACKER_TYPE = "%TRACKER_TYPE%";
    
    // Other
    public static final String RAND = "%RAND%";
    /**
     * Refreshed to the current time on every successful getMacro lookup, together with RAND, so
     * URLs built at different moments carry different values.
     */
    public static final String TIME_STAMP = "%TIME_STAMP%";
    public static final String TIME_ZONE = "%TIME_ZONE%";

    public static final String HEADER_BIDDING = "%HEADER_BIDDING%";
    public static final String LAT = "%LAT%";
    public static final String LONG = "%LONG%";
    public static final String LOC_ACC = "%LOC_ACC%";
    public static final String LOC_AGE = "%LOC_AGE%";
    /**
     * Stores "true" or "false" from setOm, which ManifestLoader calls from the viewability "iab"
     * section; isOmEnabled reads it back.
     */
    public static final String OM = "%OM%";
    public static final String LANG = "%LANG%";
    public static final String AD_SIZE = "%AD_SIZE%";

    public static final String SESSION_ID = "%SESSION_ID%";
    public static final String PACKAGE_ID = "%PACKAGE_ID%";
    public static final String APP_NAME = "%APP_NAME%";
    public static final String APP_VERSION = "%APP_VERSION%";

    /**
     * Set to "true" or "false" by setCoppa, in step with the DEVICE_ID value that setCoppa writes.
     */
    public static final String COPPA = "%COPPA%";

    public static final String IAS = "%IAS%";
    public static final String MOAT = "%MOAT%";
    public static final String SDK_BUILD_NUM = "%SDK_BUILD_NUM%";
    public static final String DFP_URL = "%DFP_URL%";

    // Device
    public static final String OS = "%OS%";
    public static final String OS_VERSION = "%OS_VERSION%";
    public static final String TRACK_FLAG = "%TRACK_FLAG%";
    public static final String CONN_TYPE = "%CONN_TYPE%";
    public static final String CARRIER = "%CARRIER%";
    public static final String MANU = "%MANU%";
    public static final String MODEL = "%MODEL%";
    public static final String USER_AGENT = "%USER_AGENT%";

    public static final String SCREEN_WIDTH = "%SCREEN_WIDTH%";
    public static final String SCREEN_HEIGHT = "%SCREEN_HEIGHT%";

    public static final String IP = "%IP%";
    /**
     * Written by setDeviceInfo and overwritten by every setCoppa call, so the value from the most
     * recent of these calls is the one used.
     */
    public static final String DEVICE_ID = "%DEVICE_ID%";
    public static final String DEVICE_ORI = "%DEVICE_ORI%";
    public static final String DEVICE_RES = "%DEVICE_RES%";

    public static final String SDK_VERSION = "%SDK_VERSION%";
    public static final String SDK_BUILD_VERSION = "%SDK_BUILD_VERSION%";
    public static final String APP_ID = "%APP_ID%";

    /**
     * The keys that setAppInfo fills.
     */
    public static final String[] SESSION_MACROS = {
        SESSION_ID,
        PACKAGE_ID,
        APP_NAME,
        APP_VERSION,
    };

    /**
     * The keys that setDeviceInfo fills; USER_AGENT and LANG are also set there but are not
     * listed.
     */
    public static final String[] DEVICE_MACROS = {
            OS,
            OS_VERSION,
            CONN_TYPE,
            CARRIER,
            MANU,
            MODEL,
            SCREEN_HEIGHT,
            SCREEN_WIDTH,
            DEVICE_ID,
            TRACK_FLAG,
    };

    /**
     * Keys that replaceMacros substitutes even when they have no stored value, with getMacro
     * returning "" for them, so no unfilled placeholder from this list reaches a sent URL.
     */
    public static final String[] REPLACE_MACROS = {
            APP_ID,
            PROPERTY,
            PROPERTY_ID,
            ZONE,
            ZONE_ID,
            CRID,
            ORDID,
            LINE_ITEM_ID,
            PLATFORM,
            VIDEO_DURATION,
            VALUE,
            TRACKER_TYPE,
            RAND,
            TIME_ZONE,
            TIME_STAMP,
            VALUE,
            ADVERTISER_ID,
            DFP_URL,
    };
}
