package com.garrotor.droid.foxwogx.v2.wdt.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.v2.wdt.activities.WDTRadarSettingsActivity;
import com.garrotor.droid.foxwogx.v2.weather.WeatherActivity;
import com.garrotor.droid.foxwogx.v2.weather.WeatherIconView;
import com.garrotor.stubs.ContentServer;
import com.garrotor.stubs.WeatherServer;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The WDT radar tab shows the swarm overlay on its map and its settings store the base layer. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RadarFragmentTest {
    static {
        ContentServer.start();
    }

    @Test
    public void radarTabAddsSwarmOverlayAndSettingsStoreLayer() throws Exception {
        WeatherActivity weather = weatherScreen().get();
        RadarFragment radar = radarTab(weather);
        AtomicReference<Object> added = new AtomicReference<>();
        radar.onMapReady(map(added));

        // The app's mapkit id and key set up the swarm manager: no radar error.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(alert != null && weather.getString(R.string.wdt_radar_error_title).equals(shadowOf(alert).getTitle().toString()));
        assertNotNull(SplashActivityTest.await(added::get));

        radar.getView().findViewById(R.id.buttonSettings).performClick();
        WDTRadarSettingsActivity settings = Robolectric.buildActivity(WDTRadarSettingsActivity.class,
                shadowOf(weather).getNextStartedActivity()).setup().get();
        String before = AppPreferences.getInstance().getWdtMapBaseLayer();
        ViewGroup rows = settings.findViewById(R.id.settingsContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Integer.valueOf(WDTRadarSettingsActivity.SettingsItemType.RADAR).equals(rows.getChildAt(i).getTag(R.id.key_settings_type))) {
                rows.getChildAt(i).performClick();
                break;
            }
        }
        assertEquals(RadarFragment.LAYER_RADAR.equals(before) ? RadarFragment.LAYER_SATELLITE : RadarFragment.LAYER_RADAR,
                AppPreferences.getInstance().getWdtMapBaseLayer());
        AppPreferences.getInstance().setWdtMapBaseLayer(before);
    }

    @Test
    public void leavingRightAfterMapIsReadyWithoutLocationPermissionAsksNothing() throws Exception {
        ActivityController<WeatherActivity> screen = weatherScreen();
        RadarFragment radar = radarTab(screen.get());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        radar.onMapReady(map(new AtomicReference<>()));

        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(radar.isAdded());
    }

    private ActivityController<WeatherActivity> weatherScreen() throws Exception {
        WeatherServer.start(new File("stubs/data/weather"));
        AppStateSupport.rereadPlayServicesManifest();
        SplashActivityTest.startToNavigation();
        AppPreferences.getInstance().setLocationDialogLastShown(System.currentTimeMillis());
        return Robolectric.buildActivity(WeatherActivity.class,
                WeatherActivity.createIntent(WeatherIconView.ProviderType.PROVIDER_WDT, null, RuntimeEnvironment.getApplication())).setup();
    }

    private static RadarFragment radarTab(WeatherActivity weather) throws Exception {
        SplashActivityTest.<TextView>await(() -> weather.findViewById(R.id.radioButtonRadar)).performClick();
        return SplashActivityTest.await(() -> {
            for (Fragment f : weather.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getChildFragmentManager().getFragments())
                if (f instanceof RadarFragment && f.getView() != null) return (RadarFragment) f;
            return null;
        });
    }

    /** The map SDK's part: camera updates, bitmaps, and a map that takes overlays (the last one into added). */
    private GoogleMap map(AtomicReference<Object> added) {
        ClassLoader loader = getClass().getClassLoader();
        InvocationHandler sdk = new InvocationHandler() {
            @Override public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
                if (m.getName().matches("add\\w*Overlay")) added.set(a[0]);
                Class<?> r = m.getReturnType();
                if (r == IObjectWrapper.class) return ObjectWrapper.wrap(a);
                if (r == CameraPosition.class) return CameraPosition.fromLatLngZoom(new LatLng(25.77, -80.19), 7);
                if (r == VisibleRegion.class) return new VisibleRegion(new LatLng(25, -81), new LatLng(25, -80), new LatLng(26, -81),
                        new LatLng(26, -80), new LatLngBounds(new LatLng(25, -81), new LatLng(26, -80)));
                if (r == boolean.class) return false;
                if (r == float.class || r == int.class) return 0;
                return r.isInterface() ? Proxy.newProxyInstance(loader, new Class<?>[] {r}, this) : null;
            }
        };
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(loader, new Class<?>[] {ICameraUpdateFactoryDelegate.class}, sdk));
        BitmapDescriptorFactory.zza((zze) Proxy.newProxyInstance(loader, new Class<?>[] {zze.class}, sdk));
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(loader, new Class<?>[] {IGoogleMapDelegate.class}, sdk));
    }
}
