package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

/**
 * Reconnection state of the cast session: STARTED waits for the persisted Wi-Fi network to come
 * back, IN_PROGRESS rejoins the interrupted session, FINALIZED once it has been rejoined.
 */
enum CastState {
    INACTIVE,
    IN_PROGRESS,
    STARTED,
    FINALIZED
}
