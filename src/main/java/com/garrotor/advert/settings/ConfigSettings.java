package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.Calendar;
import java.util.Locale;

/**
 * Configuration Settings.
 */
public final class ConfigSettings extends SettingsStore<ConfigEditor> {

    ConfigSettings(@NonNull Context context) {
        super(context, ConfigEditor.class);
    }

    /**
     * Builds the "dayOfYear;sequenceId" string that is stored.
     */
    static String buildSequenceIdInfo(int nextSequenceId) {
        // Locale.US keeps the digits in ASCII so that Integer.parseInt in nextSequenceId can read
        // them back. Day 42 with id 3 gives "42;3". Calendar uses the default time zone.
        return String.format(Locale.US, "%d;%d", Calendar.getInstance().get(Calendar.DAY_OF_YEAR), nextSequenceId);
    }

    /**
     * Helper test to see if we have cached a resultKey.
     */
    public boolean hasResultKey() {
        return contains("ConfigurationRequest.Settings.ResultKey");
    }

    @Nullable
    public String getResultKey() {
        return getString("ConfigurationRequest.Settings.ResultKey", null, true);
    }

    public long getLastConfigCall() {
        // 0 means no config call has been recorded.
        return getLong("ConfigurationRequest.LastConfigCall", 0, true);
    }

    /**
     * Gets and increments the current config call ID.
     * <p/>
     * On a new day, the sequence starts over at 1.
     */
    @WorkerThread
    public int nextSequenceId(Context context) {

        String sequenceId = getString("ConfigurationRequest.Settings.SequenceIdInfo", null, true);

        // On the first run, 1 is returned now and "day;2" is stored for the next call.
        if (sequenceId == null) {
            // If we don't have a sequence ID, start immediately, but set the next ID to 2.
            edit(context).setSequenceIdInfo(2).apply();
            return 1;
        }

        String[] parts = sequenceId.split(";");
        // A value that doesn't split into exactly two numbers falls through to return 1 and is not
        // rewritten.
        if (parts.length == 2) {
            try {
                int dayOfYear = Integer.parseInt(parts[0]);

                if (dayOfYear == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                    // We're still on the same day; the sequence is incrementing.
                    sequenceId = parts[1];
                    int nextId = Integer.parseInt(sequenceId);
                    // Stored "42;5" read on day 42 returns 5 and stores "42;6".
                    edit(context).setSequenceIdInfo(nextId + 1).apply();
                    return nextId;
                }

                // New day. Start it over again from 2.
                edit(context).setSequenceIdInfo(2).apply();
            } catch (Exception e) {
                // intentionally do nothing
            }
        }

        // This is reached on a new day after "day;2" was stored, or when the stored value could
        // not be parsed.
        return 1;
    }

    @Override
    String getPrefsFileName() {
        return "kldwfi34562";
    }

    @Override
    String getLegacyPrefsName() {
        return "ConfigurationRequest.Settings";
    }
}
