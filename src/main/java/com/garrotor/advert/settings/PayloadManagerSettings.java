/*
 * Reads the scheduling state written by PayloadManagerEditor. Missing times and intervals read as
 * -1, missing flags as false, and the fail count as 0.
 */
package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

public final class PayloadManagerSettings extends SettingsStore<PayloadManagerEditor> {
    PayloadManagerSettings(@NonNull Context context) {
        super(context, PayloadManagerEditor.class);
    }

    public long getLastEventTime(int eventId) {
        return getLong("PayloadManager.LastEventTime" + eventId, -1L, true);
    }

    public long getNextEventTime(int eventId) {
        return getLong("PayloadManager.NextEventTime" + eventId, -1L, true);
    }

    /**
     * -1 when no interval was stored for the task.
     */
    public long getTaskInterval(int eventId) {
        return getLong("PayloadManager.TaskInterval" + eventId, -1L, true);
    }

    public boolean isDeliverInBackground() {
        return getBoolean("PayloadManager.DeliverInBackground", false, true);
    }

    public int getDeliveryFailCount() {
        return getInt("PayloadManager.DeliveryFailCount", 0, true);
    }

    public long getRemainingDelay(int eventId) {
        // Turns the stored absolute time back into a delay from now; values of zero or below,
        // including -1 for an unset event, come back unchanged. Example: a next time of 1,005,000
        // read at clock 1,002,000 gives 3000, and a time already passed gives a negative number.
        long nextTime = getNextEventTime(eventId);
        if (nextTime > 0) {
            nextTime -= System.currentTimeMillis();
        }
        return nextTime;
    }

    public boolean isLat(int eventId) {
        return getBoolean("PayloadHandler.LAT" + eventId, false, true);
    }

    @Override
    String getPrefsFileName() {
        return "gfhhgfajklsa";
    }

    @Override
    String getLegacyPrefsName() {
        return "PayloadManager.Settings";
    }
}
