package com.garrotor.droid.foxwogx.v2.wsiweather;

import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Static class providing access to WSI layers information
 */
public class WsiLayers {
    private static final String WSI_LAYERS_KEY = "wsi_layers";
    private static final String TRAFFIC_LAYERS_KEY = "wsitraffic_layers";
    /**
     * Only consulted for the fallback list in traffic mode. Configured traffic layers are not
     * checked against it.
     */
    private static String[] TRAFFIC_LAYER_NAMES = new String[] {"Road Weather", "Traffic", "Traffic And Radar", "Traffic And Road Weather"};

    /**
     * Get a list of options for the configured layers that are in the allowed list.
     * @param allowed Allowed layer ids
     * @param traffic Signals whether we need traffic information or weather
     */
    public static List<WsiLayerOption> getLayers(String[] allowed, boolean traffic) {
        List<WsiLayerOption> filterOptions = new ArrayList<WsiLayerOption>();
        String[] layerSettings = readLayerSettings(traffic);
        if (layerSettings != null) {
            for (String layerSetting : layerSettings) {
                // Each setting entry reads "id : label : select", and whitespace around the colons
                // is dropped. A missing or empty label falls back to the id.
                String[] split = layerSetting.split("\\s*:\\s*");
                String name = split[0];
                String label = split.length >= 2 && split[1].length() > 0 ? split[1] : split[0];
                // Results keep the order of the settings, not of the allowed array.
                if (WsiLayers.containsString(name, allowed)) {
                    filterOptions.add(new WsiLayerOption(name, label));
                }
            }
        }

        // In this fallback, allowed must not be null. Traffic mode keeps only ids listed in
        // TRAFFIC_LAYER_NAMES.
        if (filterOptions.size() == 0) {
            // No configured layer matched, so fall back to the allowed layers
            for (String layerId : allowed) {
                if (isLayerAllowed(layerId, traffic)) {
                    filterOptions.add(new WsiLayerOption(layerId, layerId));
                }
            }
        }

        return filterOptions;
    }

    /**
     * Attempts to find the WSI layer object for a given id. If not found, it will create a default one.
     */
    public static WsiLayerOption findLayer(String layerId, boolean traffic) {
        String[] layerSettings = readLayerSettings(traffic);
        if (layerSettings != null) {
            for (String layerSetting : layerSettings) {
                String[] split = layerSetting.split("\\s*:\\s*");
                String name = split[0];
                // layerId must not be null. An unknown id still yields an option labelled with the
                // id itself.
                if (layerId.equals(name)) {
                    String label = split.length >= 2 && split[1].length() > 0 ? split[1] : split[0];
                    return new WsiLayerOption(layerId, label);
                }
            }
        }
        return new WsiLayerOption(layerId, layerId);
    }

    /**
     * Helper method to get the selected layer by returning a WsiLayerOption
     */
    public static WsiLayerOption getSelectedLayer(boolean traffic) {
        String[] layerSettings = readLayerSettings(traffic);
        if (layerSettings != null) {
            for (String layerSetting : layerSettings) {
                String[] split = layerSetting.split("\\s*:\\s*");
                // The first entry whose third field is "select" (case-insensitive) wins. split[1]
                // exists because at least three fields are present.
                if (split.length >= 3 && split[2].toLowerCase().trim().equals("select")) {
                    String name = split[0];
                    String label = split[1].length() > 0 ? split[1] : split[0];
                    return new WsiLayerOption(name, label);
                }
            }
        }
        // Null means nothing is marked selected, including when no settings exist.
        return null;
    }

    private static boolean isLayerAllowed(String layerId, boolean traffic) {
        if (traffic) {
            for (String allowed : TRAFFIC_LAYER_NAMES) {
                if (allowed.equals(layerId)) {
                    return true;
                }
            }
            return false;
        } else {
            // Weather layers accept any id.
            return true;
        }
    }

    /**
     * Read layer settings string
     */
    private static String[] readLayerSettings(boolean traffic) {
        UserPreferences userPrefs = VerveApplication.getInstance().getConfigManager().getUserPreferences();
        if (userPrefs == null) {
            return null;
        }
        String layersSetting = userPrefs.getString(traffic ? TRAFFIC_LAYERS_KEY : WSI_LAYERS_KEY, null);

        // A missing or empty setting returns null, the same as having no user preferences. Entries
        // are separated by commas with surrounding whitespace removed.
        return layersSetting == null || layersSetting.length() == 0 ? null : layersSetting.split("\\s*,\\s*");
    }

    /**
     * Check if value exists in given array
     */
    public static boolean containsString(String value, String[] list) {
        if (value == null || list == null) {
            return false;
        }
        for (String string : list) {
            if (value.equals(string)) {
                return true;
            }
        }
        return false;
    }
}
