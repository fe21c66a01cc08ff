package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.garrotor.droid.adwrapper.v2.VerveUtils;

/**
 * Registered while a session waits to be rejoined (STARTED). When Wi-Fi reconnects to the network
 * the session ran on, the rejoin starts (IN_PROGRESS) with a route discovery.
 */
class WifiReceiver extends BroadcastReceiver {
    private final CastManager manager;

    WifiReceiver(CastManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info == null || !info.isConnected() || manager.getState() != CastState.STARTED) {
            return;
        }
        String ssid = VerveUtils.getWifiSsid(context);
        if (ssid != null && ssid.equals(manager.getPersistedSsid())) {
            manager.setState(CastState.IN_PROGRESS);
            manager.startRouteDiscovery();
        }
    }
}
