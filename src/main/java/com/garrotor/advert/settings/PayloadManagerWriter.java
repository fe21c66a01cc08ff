package com.garrotor.advert.settings;

/**
 * Writes of the PayloadManager store, implemented by PayloadManagerEditor.
 */
public interface PayloadManagerWriter {
    PayloadManagerWriter setDeliverInBackground(boolean deliverInBackground);
    PayloadManagerWriter scheduleNextEvent(int nextEvent, long delay);
    PayloadManagerWriter removeLat(int eventId);
    PayloadManagerWriter setDeliveryFailCount(int count);
    PayloadManagerWriter setLat(int eventId);
    PayloadManagerWriter setLastEventTime(int eventId, long time);
    PayloadManagerWriter setTaskInterval(int eventId, long interval);
    PayloadManagerWriter setNextEventTime(int eventId, long lastEventTime, long delay);
}
