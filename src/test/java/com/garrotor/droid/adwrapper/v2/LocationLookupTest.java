package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.capi.LocaleInfo;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.droid.foxwogx.v2.wdt.activities.WDTForecastLocationActivity;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * In the edition whose WDT link names its place (es-US, Miami), the WDT locations screen (opened
 * from the settings) lists that place, named by the device's geocoder (a reverse lookup).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LocationLookupTest {
    static {
        ContentServer.start();
    }

    /** The device's geocoder, which knows Miami. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address miami = new Address(Locale.US);
            miami.setLocality("Miami");
            miami.setCountryCode("US");
            miami.setAddressLine(0, "Miami, FL 33101, USA");
            miami.setLatitude(25.77);
            miami.setLongitude(-80.19);
            return Math.abs(latitude - 25.77) < 0.2 && Math.abs(longitude + 80.19) < 0.2
                    ? Collections.singletonList(miami) : Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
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
