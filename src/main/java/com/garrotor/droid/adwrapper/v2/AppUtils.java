package com.garrotor.droid.adwrapper.v2;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

/**
 * The app helpers under their other name: everything shared comes from VerveUtils.
 */
public class AppUtils extends VerveUtils {

    /**
     * The WDT map kit application id of this app (string resource mapkit_app_id).
     */
    public static String getMapKitAppId() {
        return AppResources.getStringResource("mapkit_app_id", "");
    }

    /**
     * The WDT map kit key of this app (string resource mapkit_authentication).
     */
    public static String getMapKitAuthentication() {
        return AppResources.getStringResource("mapkit_authentication", "");
    }

    /**
     * Whether analytics collects demographics (audience capabilities): server setting
     * ga_demographics.
     */
    public static boolean isDemographicsEnabled() {
        return VerveApplication.getInstance().getConfigManager().getUserPreferences().getBoolean("ga_demographics", false);
    }

    public static boolean isVideoBlock(ContentItem item, DisplayBlock block) {
        return isVideoItem(item, block);
    }
}
