package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

/**
 * Connects to the device of the route the user selects and keeps its route id. While a session is
 * being rejoined (IN_PROGRESS), the reappearing persisted route is connected to without a new
 * selection.
 */
class MediaRouterCallback extends MediaRouter.Callback {
    private final CastManager manager;

    MediaRouterCallback(CastManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        CastDevice device = CastDevice.getFromBundle(route.getExtras());
        if (device == null) {
            return;
        }
        manager.getPersistence().putString(CastManager.KEY_ROUTE_ID, route.getId());
        manager.onRouteSelected(device);
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        if (CastDevice.getFromBundle(route.getExtras()) != null) {
            manager.onRouteUnselected();
        }
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        if (manager.getState() != CastState.IN_PROGRESS) {
            return;
        }
        String persistedRouteId = manager.getPersistence().getString(CastManager.KEY_ROUTE_ID);
        if (persistedRouteId != null && persistedRouteId.equals(route.getId())) {
            CastDevice device = CastDevice.getFromBundle(route.getExtras());
            if (device != null) {
                manager.onRouteSelected(device);
            }
        }
    }
}
