package com.garrotor.droid.foxwogx.v2.wsiweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Intent;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.LocaleInfo;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.stubs.ContentServer;
import com.belronor.android.framework.map.WSIMapView;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

/** A wsiradar link opens the radar on the WSI map; a layer picked in its settings is stored and shown; the traffic entry opens the traffic map. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WsiRadarFragmentTest {
    static {
        ContentServer.start();
    }

    @After
    public void leaveTheEdition() throws Exception {
        VerveApplication.getInstance().getConfigManager().clearHierarchy();
        AppStateSupport.registered();
    }

    @Test
    public void linkOpensRadarAndSettingsPickLayer() throws Exception {
        NavigationActivity navigation = navigationOfTheRadarEdition();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        radarAndSettings(navigation, hub.findBlockById(21));
        // The traffic entry opens the map on its traffic layer.
        WsiRadarFragment traffic = openMap(navigation, hub.findBlockById(23));
        assertEquals(WsiLayers.findLayer("Traffic", true).getLabel(),
                ((TextView) traffic.getView().findViewById(R.id.current_layer_text)).getText().toString());
    }

    @Test
    public void settingsOpenWhenNoLayerIsActive() throws Exception {
        NavigationActivity navigation = navigationOfTheRadarEdition();
        WsiRadarFragment fragment = openMap(navigation, VerveApplication.getInstance().getConfigManager().findBlockById(21));
        ((WSIMapView) fragment.getView().findViewById(R.id.map_view)).getWSIMap().setActiveRasterLayer(null);

        fragment.getView().findViewById(R.id.button_settings).performClick();
        assertNull(shadowOf(navigation).getNextStartedActivityForResult().intent
                .getStringExtra(WsiRadarSettingsActivity.ACTIVE_LAYER_NAME_KEY));
    }

    /** The news screen of the locale whose menu holds the radar link. */
    private NavigationActivity navigationOfTheRadarEdition() throws Exception {
        AppStateSupport.rereadPlayServicesManifest();
        Intent start = SplashActivityTest.startToNavigation();
        VerveApplication.getInstance().getConfigManager().clearHierarchy();
        AppStateSupport.registered(new LocaleInfo("es-US", "Espanol (US)", 2, null));
        return Robolectric.buildActivity(NavigationActivity.class, start).setup().get();
    }

    /** Opens the block's map and hands it a ready map. */
    private WsiRadarFragment openMap(NavigationActivity navigation, DisplayBlock block) throws Exception {
        Object before = navigation.getSupportFragmentManager().findFragmentById(R.id.news_placeholder);
        navigation.navigateToBlock(block);
        WsiRadarFragment fragment = SplashActivityTest.await(() -> {
            Object f = navigation.getSupportFragmentManager().findFragmentById(R.id.news_placeholder);
            return f != before && f instanceof WsiRadarFragment && ((WsiRadarFragment) f).getView() != null ? (WsiRadarFragment) f : null;
        });
        // The map SDK's part: camera updates are made, and the map is ready.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICameraUpdateFactoryDelegate.class}, (p, m, a) -> ObjectWrapper.wrap(a)));
        fragment.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class}, (p, m, a) -> null)));
        return fragment;
    }

    private void radarAndSettings(NavigationActivity navigation, DisplayBlock radar) throws Exception {
        WsiRadarFragment fragment = openMap(navigation, radar);
        TextView layer = fragment.getView().findViewById(R.id.current_layer_text);
        assertEquals(WsiLayers.findLayer("Radar", false).getLabel(), layer.getText().toString());

        fragment.getView().findViewById(R.id.button_settings).performClick();
        ShadowActivity.IntentForResult open = shadowOf(navigation).getNextStartedActivityForResult();
        WsiRadarSettingsActivity settings = Robolectric.buildActivity(WsiRadarSettingsActivity.class, open.intent).setup().get();
        ViewGroup rows = settings.findViewById(R.id.settingsContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object option = rows.getChildAt(i).getTag(R.id.key_settings_layer);
            if (option != null && ((WsiLayerOption) option).getId().equals("Satellite")) rows.getChildAt(i).performClick();
        }
        settings.findViewById(R.id.button_close).performClick();
        assertEquals("Satellite", AppPreferences.getInstance().getWsiMapSelectedLayer(false));
        shadowOf(navigation).receiveResult(open.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertNotNull(SplashActivityTest.await(() -> layer.getText().toString()
                .equals(WsiLayers.findLayer("Satellite", false).getLabel()) ? true : null));
        AppPreferences.getInstance().setWsiMapSelectedLayer(null, false);
    }
}
