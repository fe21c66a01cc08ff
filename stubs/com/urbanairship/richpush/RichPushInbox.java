/*
 * Stand-in for the Urban Airship SDK (urbanairship-core 7-9), which no registry here serves. It
 * holds only what the project calls; there is no push service behind it, so no message arrives.
 */
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The message center inbox. With no push service, messages come only from addMessage, and a fetch
 * finds nothing new.
 */
public class RichPushInbox {

    public interface Listener {
        void onInboxUpdated();
    }

    public interface FetchMessagesCallback {
        void onFinished(boolean success);
    }

    private final List<RichPushMessage> messages = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    /**
     * Puts a message at the top of the inbox, as the service does when one arrives.
     */
    public synchronized RichPushMessage addMessage(String messageId, String title, Date sentDate, String messageBodyUrl) {
        RichPushMessage message = new RichPushMessage(this, messageId, title, sentDate, messageBodyUrl);
        messages.add(0, message);
        notifyInboxUpdated();
        return message;
    }

    public synchronized List<RichPushMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized RichPushMessage getMessage(String messageId) {
        for (RichPushMessage message : messages) {
            if (message.getMessageId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    public synchronized int getCount() {
        return messages.size();
    }

    public synchronized int getUnreadCount() {
        int count = 0;
        for (RichPushMessage message : messages) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void deleteMessages(Set<String> messageIds) {
        List<RichPushMessage> kept = new ArrayList<>();
        for (RichPushMessage message : messages) {
            if (!messageIds.contains(message.getMessageId())) {
                kept.add(message);
            }
        }
        messages.clear();
        messages.addAll(kept);
        notifyInboxUpdated();
    }

    public void fetchMessages(FetchMessagesCallback callback) {
        if (callback != null) {
            callback.onFinished(true);
        }
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    void notifyInboxUpdated() {
        List<Listener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener listener : copy) {
            listener.onInboxUpdated();
        }
    }
}
