package com.belronor.android.framework.map.settings;

import com.belronor.android.framework.map.SDKType;

/**
 * The map's settings for the current mode, and the SDK type they were made for.
 */
public interface WSIMapSettingsHolder {
    SDKType getSDKType();

    /** The settings of that type, or null when the mode has none. */
    <T extends WSIMapSettings> T getSettings(Class<T> settingsType);
}
