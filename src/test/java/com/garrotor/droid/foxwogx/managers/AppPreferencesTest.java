package com.garrotor.droid.foxwogx.managers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A value one caller writes must read back under the name another caller reads it by.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void valueWrittenUnderOneNameReadsBackUnderTheOther() {
        AppPreferences prefs = AppPreferences.getInstance();

        // SplashActivity writes the last splash ad time; VerveApplication reads getSplashAdLast.
        prefs.setLastSplashAdTime(1234567L);
        assertEquals(1234567L, prefs.getSplashAdLast());

        // SettingsActivity toggles the WDT units; the forecast screens read getWdtUnitsMode and
        // WeatherIconView reads getWdtTemperatureUnit.
        prefs.setWdtWeatherUnitsMode(1);
        assertEquals(1, prefs.getWdtUnitsMode());
        assertEquals(1, prefs.getWdtTemperatureUnit());
    }
}
