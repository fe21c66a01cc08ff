package com.garrotor.droid.foxwogx.v2.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrotor.droid.foxwogx.managers.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rate-app prompt waits for five sessions and seven days from the first launch, and never
 * comes back once the app was rated.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFlagsTest {

    @Test
    public void promptWaitsForSessionsAndDays() {
        for (int i = 0; i < 4; i++) {
            DeviceFlags.incrementSessionCounter();
        }
        AppPreferences.getInstance().setRateAppInitialDate(System.currentTimeMillis() - 8 * 86400000L);
        assertFalse(DeviceFlags.shouldShow());

        DeviceFlags.incrementSessionCounter();
        assertTrue(DeviceFlags.shouldShow());

        DeviceFlags.setRated(true);
        assertFalse(DeviceFlags.shouldShow());
    }
}
