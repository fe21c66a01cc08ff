/*
 * Reads back the integration strings written by IntegrationDetailsEditor. Each list getter returns
 * the full plain key names that contain one prefix, and getSetting fetches the value stored under
 * such a key.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class IntegrationDetailsSettings extends SettingsStore<IntegrationDetailsEditor> {
    IntegrationDetailsSettings(@NonNull Context context) {
        super(context, IntegrationDetailsEditor.class);
    }

    public List<String> getDfp() {
        return filterKeys("IntegrationDetailsDatadfp");
    }

    public List<String> getMopub() {
        return filterKeys("IntegrationDetailsDatamopub");
    }

    public List<String> getAppnexus() {
        return filterKeys("IntegrationDetailsDataappnexus");
    }

    public List<String> getVerve() {
        return filterKeys("IntegrationDetailsDataverve");
    }

    @NonNull
    private List<String> filterKeys(String filterFor) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getAll().entrySet()) {
            String key = entry.getKey();
            if (key != null && !"v".equals(key)) {
                String restored = restoreKey(key);
                if (restored != null && restored.contains(filterFor)) {
                    keys.add(restored);
                }
            }
        }
        return keys;
    }

    public String getSetting(String uid) {
        // Expects a whole key as returned by the list getters, not a bare uid; a missing key gives
        // an empty string.
        return getString(uid, "", true);
    }

    @Override
    String getPrefsFileName() {
        return "opedsf890fr";
    }

    @Override
    String getLegacyPrefsName() {
        return "IntegrationDetails";
    }

}
