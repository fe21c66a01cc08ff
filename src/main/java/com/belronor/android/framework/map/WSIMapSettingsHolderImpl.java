/*
 * Answers settings lookups for one selected mode out of a SparseArray of modes. If the selected
 * mode has no entry for the requested class, the lookup goes to mode 1 instead. The holder also
 * carries the SDKType given at construction.
 */
package com.belronor.android.framework.map;

import android.util.SparseArray;

import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.WSIMapSettingsMode;

class WSIMapSettingsHolderImpl implements WSIMapSettingsHolder {

    private final SparseArray<WSIMapSettingsMode> mSettingsModeHolder;

    private final int mSettingsMode;

    private final SDKType mSDKType;

    WSIMapSettingsHolderImpl(final SDKType sdkType,
                             final int currentMode,
                             final SparseArray<WSIMapSettingsMode> settingsModeHolder) {
        mSettingsModeHolder = settingsModeHolder;
        mSettingsMode       = currentMode;
        mSDKType            = sdkType;
    }

    @Override
    public SDKType getSDKType() {
        return mSDKType;
    }

    @Override
    public <T extends WSIMapSettings> T getSettings(final Class<T> settingsType) {
        // Every mode in the array must be an AbstractWSIMapSettingsModeImpl, and both the current
        // mode and mode 1 must be present. For example, if mode 3 lacks a class, mode 1 is asked,
        // and if mode 1 lacks it too, null comes back.
        int settingsMode = mSettingsMode;

        // Fall back to mode 1 when the current mode holds no settings of this type
        if (!((AbstractWSIMapSettingsModeImpl)mSettingsModeHolder.get(settingsMode)).hasSettings(settingsType)) {
            settingsMode = 1;
        }

        // hasSettings tests key presence, so a class stored with a null value in the current mode
        // returns null with no fallback.
        return ((AbstractWSIMapSettingsModeImpl)mSettingsModeHolder.get(settingsMode)).getSettings(settingsType);
    }

}
