package com.belronor.android.framework.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.belronor.android.framework.map.WSIMapRasterLayer;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmSpeed;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.stubs.WeatherServer;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/** Smart radar, started as a host starts it, switches the map to the online radar whose range covers the view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartRadarManagerTest {

    @Test
    public void nearestOnlineRadarBecomesTheActiveLayer() throws Exception {
        WeatherServer.start(new File("stubs/data/weather"));
        RadarStatusManager.addRadarAttributes("0853", "Miami", SweepArmSpeed.NORMAL, 0.5f, 1);
        RadarStatusManager.addRadarAttributes("0851", "New York", SweepArmSpeed.NORMAL, 0.5f, 1);

        // The renderer's part: a Google map showing Miami whose markers keep their options.
        ClassLoader loader = getClass().getClassLoader();
        InvocationHandler sdk = new InvocationHandler() {
            @Override public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
                Class<?> r = m.getReturnType();
                if (a != null && a[0] instanceof MarkerOptions) {
                    MarkerOptions o = (MarkerOptions) a[0];
                    return Proxy.newProxyInstance(loader, new Class<?>[] {r}, (q, n, b) -> n.getReturnType() == LatLng.class
                            ? o.getPosition() : n.getReturnType() == float.class ? (Object) o.getZIndex() : null);
                }
                if (r == IObjectWrapper.class) return ObjectWrapper.wrap(a);
                if (r == VisibleRegion.class) return new VisibleRegion(new LatLng(25, -81), new LatLng(25, -80), new LatLng(26, -81),
                        new LatLng(26, -80), new LatLngBounds(new LatLng(25, -81), new LatLng(26, -80)));
                return r.isInterface() ? Proxy.newProxyInstance(loader, new Class<?>[] {r}, this) : null;
            }
        };
        BitmapDescriptorFactory.zza((zze) Proxy.newProxyInstance(loader, new Class<?>[] {zze.class}, sdk));
        WSIMapView view = new WSIMapView(RuntimeEnvironment.getApplication());
        view.setMemberIdAndMapId("member", "map");
        view.onCreate(null);
        view.setGoogleMap(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(loader, new Class<?>[] {IGoogleMapDelegate.class}, sdk)));

        SmartRadarManager smartRadar = new SmartRadarManager(view);
        smartRadar.start();
        view.getRadarStatusManager().start();

        WSIMapRasterLayer layer = SplashActivityTest.await(() -> {
            WSIMapRasterLayer active = view.getWSIMap().getActiveRasterLayer();
            return active.getFirstTesseraId().equals("0853") ? active : null;
        });
        view.getRadarStatusManager().stop();
        smartRadar.stop();
        assertNotNull(layer);
        // The sweep arm reaches as far as the radar's range.
        assertEquals(230000, layer.getLayer().getSweepArmLength().getSweepArmLengthInMeters(), 1);
    }
}
