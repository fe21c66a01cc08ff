package com.belronor.android.framework.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmSpeed;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.stubs.WeatherServer;

import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadarStatusTest {

    @Test
    public void savedRecordGivesTheRadarAndItsCoverage() {
        RadarStatus status = RadarStatus.createFrom("KTLX,online,2026-12-16 12:00,35.333,-97.278,230.6,tlx");

        assertEquals("tlx", status.tesseraId);
        assertEquals(231, status.rangeKm);
        // Range plus 19 km on each side: 250 km, about 2.25 degrees of latitude.
        LatLngBounds bounds = status.getBounds(true, 19);
        assertEquals(35.333 + 2.2458, bounds.northeast.latitude, 0.01);
        assertEquals(35.333 - 2.2458, bounds.southwest.latitude, 0.01);
        assertNull(RadarStatus.createFrom("KTLX,online,missing fields"));
    }

    @Test
    public void mapViewsStatusManagerFetchesAndBroadcastsTheSites() throws Exception {
        WeatherServer.start(new File("stubs/data/weather"));
        Context context = RuntimeEnvironment.getApplication();
        RadarStatusManager.addRadarAttributes("0853", "Miami", SweepArmSpeed.NORMAL, 0.5f, 1);
        AtomicReference<String> broadcast = new AtomicReference<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcast.set(intent.getStringExtra(RadarStatusManager.INTENT_RADAR_STATUS_EXTRA));
            }
        }, new IntentFilter(RadarStatusManager.INTENT_RADAR_STATUS));
        WSIMapView view = new WSIMapView(context);
        view.setMemberIdAndMapId("member", "map");
        RadarStatusManager manager = view.getRadarStatusManager();
        manager.start();

        assertEquals(RadarStatusManager.RADAR_STATUS_CHANGED, SplashActivityTest.await(broadcast::get));
        manager.stop();
        // Only the sites the app has attributes for are kept.
        assertEquals(1, manager.getRadarStatusSet().size());
        assertEquals("KAMX", manager.getRadarStatusSet().get("0853").site);
        assertTrue(manager.getRadarStatusSet().get("0853").isOnline());
    }
}
