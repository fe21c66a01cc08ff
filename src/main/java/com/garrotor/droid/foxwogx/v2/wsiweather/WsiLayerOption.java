/*
 * Pairs a WSI layer id with its display label and maps the id to a drawable resource named after
 * it.
 */
package com.garrotor.droid.foxwogx.v2.wsiweather;

import android.content.Context;

import com.garrotor.droid.adwrapper.v2.VerveApplication;

/**
 * Filter option, representing a WSI layer
 */
public class WsiLayerOption {

    private String label;
    private String id;

    public WsiLayerOption(String id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * Get the icon image resource id
     */
    public int getIconResource() {
        // A null or empty id yields 0, the same value getIdentifier returns when no drawable
        // matches.
        if (id == null || id.length() == 0) {
            return 0;
        }

        String lower = id.toLowerCase();
        final StringBuilder builder = new StringBuilder(lower.length() + 7); // "wsi_ic_"
        builder.append("wsi_ic_");
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            // Letters and digits are kept, and each run of other characters becomes one '_'. No
            // '_' is added after an existing '_' or for the last character, so "Radar & Clouds"
            // gives "wsi_ic_radar_clouds".
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                builder.append(c);
            } else if (builder.charAt(builder.length() - 1) != '_' && i < lower.length() - 1) {
                builder.append('_');
            }
        }

        Context context = VerveApplication.getInstance().getApplicationContext();
        return context.getResources().getIdentifier(builder.toString(), "drawable", context.getPackageName());
    }

    /**
     * Get the layer's label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get the layer id
     */
    public String getId() {
        return id;
    }
}
