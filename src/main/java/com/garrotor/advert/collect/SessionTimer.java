package com.garrotor.advert.collect;

/**
 * A timer which records the time duration of the current user session.
 */
class SessionTimer {

    private final long sessionId;
    private final long startTime;
    private long endTime;

    /**
     * Constructs a new SessionTimer with specified session ID and start time
     * @param sessionId ID of the new session
     * @param startTime Start timestamp
     */
    SessionTimer(long sessionId, long startTime) {
        this.sessionId = sessionId;
        this.startTime = startTime;
    }

    /**
     * Computes the recorded duration of the session in seconds.
     * @return String-formatted value of recorded duration
     */
    private String getDuration() {
        // endTime stays 0 until setEndTime is called. Example: a start of 10,000 ms and an end of
        // 75,500 ms give "65"; the fraction is dropped.
        int time = (int) (endTime - startTime) / 1000;
        return String.valueOf(time);
    }

    /**
     * Sets the end time of the session.
     * @param endTime End timestamp in milliseconds
     */
    void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Record details about the session's duration.
     * @return Details about the duration of the session
     */
    SessionDetails buildRecord() {

        SessionDetails details = new SessionDetails(sessionId);

        details.length = getDuration();
        // Replaces the seconds timestamp set by BaseRecord with one in milliseconds.
        details.timestamp = String.valueOf(System.currentTimeMillis());

        return details;
    }
}
