package com.valteno.android.googlemapslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.BitmapFactory;

import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.stubs.WeatherServer;
import com.google.android.gms.internal.maps.zzac;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

/** The radar overlay loads its frame list and its latest frame's tiles from the tile server of the app's setting. */
@RunWith(RobolectricTestRunner.class)
public class WDTSwarmOverlayTest {

    @Test
    public void latestFrameTilesComeFromTheTileServer() throws Exception {
        WeatherServer.start(new File("stubs/data/weather"));
        // The map SDK's part: a map that takes tile overlays.
        AtomicReference<TileOverlayOptions> added = new AtomicReference<>();
        ClassLoader loader = getClass().getClassLoader();
        GoogleMap map = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(loader,
                new Class<?>[] {IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("addTileOverlay")) return null;
                    added.set((TileOverlayOptions) args[0]);
                    return Proxy.newProxyInstance(loader, new Class<?>[] {zzac.class}, (p, m, a) -> null);
                }));
        WDTSwarmManager manager = WDTSwarmManager.getInstance();
        manager.setAppId("app");
        manager.setAppKey("key");
        manager.initialize(RuntimeEnvironment.getApplication(), map, null);
        WDTSwarmOverlay overlay = manager.createLowAltRadarOverlay();

        assertNotNull(SplashActivityTest.await(added::get));
        // Miami's tile at zoom 7.
        Tile tile = added.get().getTileProvider().getTile(35, 54, 7);
        assertEquals(256, BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length).getWidth());
        overlay.reset();
    }
}
