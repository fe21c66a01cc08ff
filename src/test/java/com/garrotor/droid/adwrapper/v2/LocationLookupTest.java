package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.capi.LocaleInfo;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.droid.foxwogx.v2.weather.WeatherActivityTest;
import com.garrotor.droid.foxwogx.v2.wdt.activities.WDTForecastLocationActivity;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * In the edition whose WDT link names its place (es-US, Miami), the WDT locations screen (opened
 * from the settings) lists that place, named by the device's geocoder (a reverse lookup, played by
 * WeatherActivityTest.DeviceGeocoder).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LocationLookupTest {
    static {
        ContentServer.start();
    }

    @Test
    @Config(shadows = WeatherActivityTest.DeviceGeocoder.class)
    public void wdtLocationsNameTheEditionsPlace() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        hub.clearHierarchy();
        AppStateSupport.registered(new LocaleInfo("es-US", "Espanol (US)", 2, null));
        try {
            WDTForecastLocationActivity locations = Robolectric.buildActivity(WDTForecastLocationActivity.class,
                    WDTForecastLocationActivity.createIntent(RuntimeEnvironment.getApplication(),
                            WDTForecastLocationActivity.LocationSource.FROM_SETTINGS, null)).setup().get();
            String named = SplashActivityTest.await(() -> {
                RecyclerView rows = locations.findViewById(R.id.recyclerViewLocationsList);
                for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                    TextView name = rows.getChildAt(i).findViewById(R.id.textViewLocationName);
                    if (name != null && name.getText().toString().startsWith("Miami")) {
                        return name.getText().toString();
                    }
                }
                return null;
            });
            assertEquals("Miami, FL", named);
        } finally {
            hub.clearHierarchy();
            AppStateSupport.registered();
        }
    }
}
