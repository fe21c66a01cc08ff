package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

/**
 * A failed step of the cast session, with the exception that caused it.
 */
public class CastError {

    public enum CastErrorType {
        API_CONNECT_FAILED,
        APPLICATION_CONNECT_FAILED,
        APPLICATION_DISCONNECTED,
        APPLICATION_STOP_FAILED,
        ATTACH_MEDIA_CHANNEL_FAILED,
        DETACH_MEDIA_CHANNEL_FAILED,
        REATTACH_MEDIA_CHANNEL_FAILED
    }

    private final CastErrorType type;
    private final Exception cause;

    public CastError(CastErrorType type, Exception cause) {
        this.type = type;
        this.cause = cause;
    }

    public CastErrorType getType() {
        return type;
    }

    public Exception getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return type + (cause != null ? ": " + cause.getMessage() : "");
    }
}
