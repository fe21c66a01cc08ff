package com.garrotor.advert.collect;

import android.content.Context;

import androidx.annotation.Nullable;

import com.garrotor.advert.config.SessionsGroup;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Records the duration and timestamp information for a user's session.
 */

public class SessionRecorder extends PayloadItem<SessionsGroup> {

    private final static ReentrantLock lock = new ReentrantLock();

    private final SessionCollector session = new SessionCollector();
    private boolean ended = false;

    public SessionRecorder(Context context, SessionsGroup config) {
        super(context, 0, config);
    }

    @Override
    protected BaseRecord createRecord() {

        // After end(), the session persisted in storage is reported and then cleared. Otherwise
        // the in-memory timer is stopped and reported; endSession also clears the stored start, so
        // a later takeLastSession finds nothing. Returns null if no session was ever started.
        if (this.ended) {
            return this.session.takeLastSession(context);
        } else {
            this.session.endSession(context);
            return this.session.getCurrentSession();
        }
    }

    @Override
    @Nullable
    Class getRecordClass() {
        return null;
    }

    @Override
    Class getDataClass() {
        return SessionsGroup.class;
    }

    @Override
    protected ReentrantLock getLock() {
        return lock;
    }

    /**
     * Switches to reporting the session stored earlier and triggers a collection.
     */
    public void end() {
        // Must be set before triggerCollection so that createRecord takes the stored-session
        // branch.
        this.ended = true;
        super.triggerCollection();
   }

    /**
     *
     * @param sessionId ID of the new session
     */
    public void setSessionStart(long sessionId) {
        this.session.startSession(context, sessionId);
    }

    @Override
    public int getJobType() {
        return -1;
    }

    @Override
    protected String getEndpointName() {
        return "sessions";
    }

    @Override
    String getCacheKey() {
        return "kljsdafu907";
    }
}
