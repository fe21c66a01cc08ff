package com.garrotor.advert.collect;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.diagnostics.SdkAccessor;
import com.garrotor.advert.settings.ServiceLocator;

/**
 * Tracks the start and end of user sessions and persists the session start time.
 */
class SessionCollector {

    private SessionTimer session;

    /**
     * A stored start of 0 means no session is open, and recordEnd writes exactly that. Nothing is
     * stored when there is no storage provider.
     */
    private void recordSession(@NonNull Context context, long time) {
        ServiceLocator service = SdkAccessor.loadStorageProvider(context);
        if(service != null) {
            service.getSessionSettings(context).edit(context).setSessionStartTimestamp(time).commit();
        }
    }

    private void recordStart(Context context) {
        recordSession(context, System.currentTimeMillis());
    }

    private void recordEnd(Context context) {
        recordSession(context, 0);
    }

    void startSession(Context context, long sessionId) {

        // The stored value is the wall-clock start time, not sessionId.
        this.session = new SessionTimer(sessionId, System.currentTimeMillis());
        recordStart(context);
    }

    void endSession(Context context) {
        if (this.session != null) {
            this.session.setEndTime(System.currentTimeMillis());
        }
        recordEnd(context);
    }

    /*
        Builds a record for a session whose start time was stored earlier and
        clears the stored start time.
     */
    @Nullable
    @WorkerThread
    SessionDetails takeLastSession(@NonNull Context context) {
        ServiceLocator service = SdkAccessor.loadStorageProvider(context);
        long sessionId = 0;
        if(service != null) {
            sessionId = service.getSessionSettings(context).getSessionStartTimestamp();
        }

        SessionDetails details = null;
        // The stored start is in milliseconds. Example: a stored start of 1,000,000 and a current
        // time of 1,061,000 give session ID 1000 and length "61".
        if (sessionId > 0) {
            details = new SessionDetails(sessionId / 1000L);
            details.length = String.valueOf((int) ((System.currentTimeMillis() - sessionId) / 1000));
        }

        // Runs whether or not a session was found, so a stored session is reported at most once.
        recordEnd(context);

        return details;
    }

    @Nullable
    SessionDetails getCurrentSession() {
        return this.session != null ? this.session.buildRecord() : null;
    }
}
