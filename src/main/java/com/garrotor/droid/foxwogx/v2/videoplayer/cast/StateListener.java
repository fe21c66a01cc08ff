package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

/**
 * Told by CastManager.notifyListeners when the cast state changes.
 */
public interface StateListener {
    void onStateChanged();
}
