package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

public class AppResources {


    /**
     * Gets an application resource defined as a string according to the resource name. If the string
     * was not found, returns defValue
     * @param name resource name
     * @param defValue default value to be returned if the resource cannot be found
     * @return Resource string or, if it was not found, defValue
     */
    public static String getStringResource(String name, String defValue) {
        Context appContext = VerveApplication.getInstance().getApplicationContext();
        try {
            // getIdentifier returns 0 when no string of that name exists, and getString(0) then
            // throws. The catch below maps that to defValue, as it does for a found but empty
            // string.
            String result = appContext.getResources().getString(appContext.getResources().getIdentifier(name, "string", appContext.getPackageName()));
            return TextUtils.isEmpty(result) ? defValue : result;
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * getRegVersion
     * @return A string identifying the app registration version (or empty, if not applicable)
     */
    public static String getRegVersion() {
        return getStringResource("app_reg_version", "");
    }

    /**
     * getRegKey
     * @return A string identifying the app registration key (or empty, if not applicable)
     */
    public static String getRegKey() {
        String key = getStringResource("app_reg_key", "");
        // The tablet lookup defaults to the phone key, so an absent or empty tablet resource
        // leaves the result equal to key.
        String tabletKey = getStringResource("tablet_hierarchy_identifier", key);
        // On tablets the tablet hierarchy identifier is used when it is not empty.
        return VerveUtils.isTablet() && tabletKey.length() > 0 ? tabletKey : key;
    }


    /**
     * Looks up a bool resource by name. An unknown name or any other lookup failure returns
     * defValue.
     */
    public static boolean getBooleanResource(String name, boolean defValue) {
        Context appContext = VerveApplication.getInstance().getApplicationContext();
        try {
            return appContext.getResources().getBoolean(appContext.getResources().getIdentifier(name, "bool", appContext.getPackageName()));
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Gets application resource defined as a string-array according to the resource name
     * @param name resource name
     * @return resource string array or null
     */
    public static String[] getStringArrayResource(String name) {
        Context appContext = VerveApplication.getInstance().getApplicationContext();
        Resources resources = appContext.getResources();
        int id = resources.getIdentifier(name, "array", appContext.getPackageName());
        // An id of 0 means no array has that name. This method then returns null rather than
        // throwing, so callers must check.
        if (id == 0) return null;
        return resources.getStringArray(id);
    }
}
