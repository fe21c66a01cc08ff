package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastManagerTest {

    @Test
    public void theCastButtonHidesWithoutCastDevices() {
        Application app = RuntimeEnvironment.getApplication();
        CastManager.initialize(app);
        MediaRouteButton button = new MediaRouteButton(app);
        CastManager.getInstance().setMediaRouteButton(button);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void wifiBackOnTheSessionsNetworkStartsTheRejoin() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi);

        CastManager.initialize(app);
        CastManager manager = CastManager.getInstance();
        manager.setState(CastState.STARTED);
        manager.getPersistence().putString("ssid", "office");
        new WifiReceiver(manager).onReceive(app, intent);
        assertEquals(CastState.STARTED, manager.getState());

        manager.getPersistence().putString("ssid", "home");
        new WifiReceiver(manager).onReceive(app, intent);
        assertEquals(CastState.IN_PROGRESS, manager.getState());
    }
}
