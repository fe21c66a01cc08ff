/*
 * Stores the config result key, the last config call time and the day-stamped sequence counter
 * that ConfigSettings reads back.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

/**
 * Editor implementation for the ConfigSettings
 */
public class ConfigEditor extends ForwardingEditor implements ConfigEditorContract {

    ConfigEditor(@NonNull EditorSession session) {
        super(session);
    }

    public ConfigEditor setResultKey(String resultKey) {
        putString("ConfigurationRequest.Settings.ResultKey", resultKey, true);
        return this;
    }

    /**
     * nextId is stored together with today's day of year; for example, day 45 with nextId 3 gives
     * "45;3". ConfigSettings.nextSequenceId compares that day with the current one.
     */
    public ConfigEditor setSequenceIdInfo(int nextId) {
        putString("ConfigurationRequest.Settings.SequenceIdInfo", ConfigSettings.buildSequenceIdInfo(nextId), true);
        return this;
    }

    public ConfigEditor setTimestamp(long lastCall) {
        putLong("ConfigurationRequest.LastConfigCall", lastCall, true);
        return this;
    }
}
