package com.garrotor.droid.foxwogx.v2.autoplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.fragment.app.FragmentActivity;

import com.garrotor.droid.foxwogx.managers.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The auto-play consent is offered on Wi-Fi to a user who enabled auto-play, and only once.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoVideoPlayManagerTest {

    @Test
    public void consentIsOfferedOnceOnWifi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"home\"");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        AppPreferences.getInstance().setAutoPlayEnabled(true);
        assertTrue(AutoVideoPlayManager.needsConfirmation(context));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AutoVideoPlayManager.showConfirmation(activity, null);
        assertFalse(AutoVideoPlayManager.needsConfirmation(context));
    }
}
