package com.belronor.android.framework.map.settings;

/**
 * A set of settings used together (mode 1 is the default mode).
 */
public interface WSIMapSettingsMode {
    int getModeId();
}
