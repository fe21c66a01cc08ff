/*
 * Stores encrypted scheduling state per event id (last and next event times, task intervals, a LAT
 * flag) plus the background-delivery flag and the delivery fail count. PayloadManagerSettings
 * reads the same keys.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public class PayloadManagerEditor extends ForwardingEditor implements PayloadManagerWriter{
    PayloadManagerEditor(@NonNull EditorSession editor) {
        super(editor);
    }

    @Override
    public PayloadManagerEditor setDeliverInBackground(boolean deliverInBackground) {
        putBoolean("PayloadManager.DeliverInBackground", deliverInBackground, true);
        return this;
    }

    @Override
    public PayloadManagerEditor scheduleNextEvent(int nextEvent, long delay) {
        // Passing 0 as the last time makes the next time count from now.
        setNextEventTime(nextEvent, 0L, delay);
        return this;
    }

    @Override
    public PayloadManagerEditor removeLat(int eventId) {
        remove("PayloadHandler.LAT" + eventId);
        return this;
    }

    @Override
    public PayloadManagerEditor setDeliveryFailCount(int count) {
        putInt("PayloadManager.DeliveryFailCount", count, true);
        return this;
    }

    @Override
    public PayloadManagerEditor setLat(int eventId) {
        putBoolean("PayloadHandler.LAT" + eventId, true, true);
        return this;
    }

    @Override
    public PayloadManagerEditor setLastEventTime(int eventId, long time) {
        putLong("PayloadManager.LastEventTime" + eventId, time, true);
        return this;
    }

    /**
     * The interval of a task, in ms, as worked out from the config; 0 marks a task that is skipped.
     */
    @Override
    public PayloadManagerEditor setTaskInterval(int eventId, long interval) {
        putLong("PayloadManager.TaskInterval" + eventId, interval, true);
        return this;
    }

    @Override
    public PayloadManagerEditor setNextEventTime(int eventId, long lastEventTime, long delay) {
        // A delay of zero or less is stored as it is, with no base added. Otherwise the base is
        // lastEventTime when that is positive, else the current clock. Example: delay 5000 with
        // lastEventTime 0 at clock 1,000,000 stores 1,005,000, and delay 0 stores 0.
        long nextTime = delay;
        if (nextTime > 0) {
            nextTime += lastEventTime > 0 ? lastEventTime : System.currentTimeMillis();
        }
        putLong("PayloadManager.NextEventTime" + eventId, nextTime, true);
        return this;
    }
}
