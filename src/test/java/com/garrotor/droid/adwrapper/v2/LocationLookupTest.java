package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.garrotor.droid.core.R;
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

/** With no WDT location picked, the settings' WDT location row names the device's place. */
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
            return Math.abs(latitude - 25.77) < 0.2 && Math.abs(longitude + 80.19) < 0.2
                    ? Collections.singletonList(miami) : Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void wdtRowNamesTheDevicePlace() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.77);
        fix.setLongitude(-80.19);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        SplashActivityTest.startToNavigation();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String shown = SplashActivityTest.await(() -> {
            View row = settings.findViewById(R.id.settingsContainer).findViewWithTag(SettingsActivity.ClickType.WDT_WEATHER_LOCATION);
            String text = row == null ? "" : ((TextView) row.findViewById(R.id.textRight)).getText().toString();
            return text.startsWith("Miami") ? text : null;
        });
        assertEquals("Miami, FL", shown);
    }
}
