package com.garrotor.advert.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.garrotor.advert.VerveJob;
import com.garrotor.advert.collect.ReportFactory;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationProviderTest {

    @Test
    public void tracksAndStoresTheLocation() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.05);
        fix.setLongitude(14.5);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);

        AdConfig config = new ConfigLoader2().loadDefaultConfig();
        final boolean[] success = new boolean[1];
        new LocationProvider().execute(application, config, null, 1L,
                new VerveJob.JobResultListener<LocationProvider.Success, LocationProvider.Failure>() {
                    @Override
                    public void onSuccess(LocationProvider.Success result) {
                        success[0] = true;
                    }

                    @Override
                    public void onError(LocationProvider.Failure error) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(success[0]);
        Location read = LocationProvider.getLocation(application);
        assertEquals(46.05, read.getLatitude(), 0.01);
        assertEquals(14.5, read.getLongitude(), 0.01);

        // the fix is recorded, encrypted, for the location report
        ReportFactory.dispatch(application, 1L, config.getSuppDataConfig().locationGroup);
        File record = new File(DeviceUtils.getNoBackupDir(application), "iogbd78090s");
        SplashActivityTest.await(() -> record.exists() ? record : null);
        assertTrue(record.length() > 0);
    }
}
