/*
 * Stand-in for the Urban Airship SDK (urbanairship-core 7-9), which no registry here serves. It
 * holds only what the project calls; there is no push service behind it, so no message arrives.
 */
package com.urbanairship.richpush;

import android.os.Bundle;

import java.util.Date;

/**
 * One inbox message: id, title, sent date, body URL, read state and extras.
 */
public class RichPushMessage {

    private final String messageId;
    private final String title;
    private final Date sentDate;
    private final String messageBodyUrl;
    private final Bundle extras = new Bundle();
    private final RichPushInbox inbox;
    private boolean read;

    RichPushMessage(RichPushInbox inbox, String messageId, String title, Date sentDate, String messageBodyUrl) {
        this.inbox = inbox;
        this.messageId = messageId;
        this.title = title;
        this.sentDate = sentDate;
        this.messageBodyUrl = messageBodyUrl;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public String getMessageBodyUrl() {
        return messageBodyUrl;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isRead() {
        return read;
    }

    public void markRead() {
        if (!read) {
            read = true;
            inbox.notifyInboxUpdated();
        }
    }

    public void markUnread() {
        if (read) {
            read = false;
            inbox.notifyInboxUpdated();
        }
    }
}
