package com.belronor.android.framework.map.settings;

/**
 * One group of map settings (units, services, skin, overlays); a settings holder keeps one of each
 * type per settings mode.
 */
public interface WSIMapSettings {
}
