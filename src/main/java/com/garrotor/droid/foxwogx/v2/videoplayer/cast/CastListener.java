package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

import com.google.android.gms.cast.Cast;

/**
 * Hands the receiver application's disconnection to CastManager.
 */
class CastListener extends Cast.Listener {
    private final CastManager manager;

    CastListener(CastManager manager) {
        this.manager = manager;
    }

    @Override
    public void onApplicationDisconnected(int statusCode) {
        manager.onApplicationDisconnected(statusCode);
    }
}
