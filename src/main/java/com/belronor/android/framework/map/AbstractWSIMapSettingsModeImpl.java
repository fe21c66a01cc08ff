/*
 * Base class for one settings mode. It keeps a map that holds one settings object per settings
 * class, plus a SharedPreferences handle and a list of required settings classes, both supplied by
 * the subclass. The constructor calls the two abstract hooks, so an override runs before the
 * subclass's own field initializers and constructor body. getMapDataType and getModeId feed the
 * apply methods, which stamp overlay and skin settings with this mode's values.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractWSIMapSettingsModeImpl implements WSIMapSettingsMode {

    protected final Context mContext;

    /**
     * Keyed by the exact Class object, so a lookup with a subtype or supertype misses. putSettings
     * with an existing key replaces the earlier value.
     */
    private final Map<Class<? extends WSIMapSettings>, WSIMapSettings> mSettingsHolder =
            new HashMap<Class<? extends WSIMapSettings>, WSIMapSettings>();

    private final SharedPreferences mPrefs;

    private final List<Class<? extends WSIMapSettings>> mRequiredSettings;

    AbstractWSIMapSettingsModeImpl(Context context) {
        mContext = context;
        // The hook is called once, with private mode, and the returned handle is kept for
        // getPreferences.
        mPrefs = getSharedPreferenceFileName(Context.MODE_PRIVATE);
        mRequiredSettings = initRequiredSettings();
    }

    @SuppressWarnings("unchecked")
    <T extends WSIMapSettings> T getSettings(final Class<T> settingsType) {
        // Returns null when nothing was stored for that class. The cast is unchecked, so a value
        // stored under a mismatched key only fails where the caller assigns it.
        return (T) mSettingsHolder.get(settingsType);
    }

    List<Class<? extends WSIMapSettings>> getRequiredSettings() {
        return mRequiredSettings;
    }

    protected abstract List<Class<? extends WSIMapSettings>> initRequiredSettings();

    protected abstract SharedPreferences getSharedPreferenceFileName(final int mode);

    /**
     * Both apply methods read this, so overriding it changes the data type stamped on geo-data and
     * raster overlays alike.
     */
    protected int getMapDataType() {
        return 1;
    }

    void applyMapDataTypeToGeoDataOverlay(final WSIMapGeoDataOverlaySettingsImpl settings) {
        settings.setMapDataType(getMapDataType());
    }

    void applyMapDataTypeToRasterLayerOverlay(final WSIMapRasterLayerOverlaySettingsImpl settings) {
        settings.setMapDataType(getMapDataType());
    }

    void applyModeIdToSkinSettings(final WSIMapSkinSettingsImpl settings) {
        // Passes this mode's id together with a fixed second argument of 1.
        settings.setSettingsMode(getModeId(), 1);
    }

    void putSettings(final Class<? extends WSIMapSettings> key, final WSIMapSettings value) {
        mSettingsHolder.put(key, value);
    }

    Collection<WSIMapSettings> getAllSettings() {
        // This is the map's live values view, so settings put later also show up in a collection
        // obtained earlier.
        return mSettingsHolder.values();
    }

    <T extends WSIMapSettings> boolean hasSettings(final Class<T> settingsType) {
        // Checks only that the key is present, so a key stored with a null value still counts as
        // held.
        return mSettingsHolder.containsKey(settingsType);
    }

    SharedPreferences getPreferences() {
        return mPrefs;
    }

}
