package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * Settings of the map skin: the settings mode it belongs to and the mode it falls back to.
 */
class WSIMapSkinSettingsImpl implements WSIMapSettings {
    private int mSettingsMode = 1;
    private int mDefaultSettingsMode = 1;

    void setSettingsMode(int settingsMode, int defaultSettingsMode) {
        mSettingsMode = settingsMode;
        mDefaultSettingsMode = defaultSettingsMode;
    }

    int getSettingsMode() {
        return mSettingsMode;
    }

    int getDefaultSettingsMode() {
        return mDefaultSettingsMode;
    }
}
