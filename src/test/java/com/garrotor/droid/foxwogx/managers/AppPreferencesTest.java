package com.garrotor.droid.foxwogx.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.garrotor.droid.adwrapper.v2.SettingsActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.wdt.model.CurrentConditions;
import com.garrotor.droid.foxwogx.v2.wdt.util.TemperatureFormatter;
import com.garrotor.droid.foxwogx.v2.weather.WeatherIconView;
import com.garrotor.stubs.ContentServer;
import com.garrotor.stubs.WeatherServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;

/**
 * The weather units the settings screen toggles are the units the weather badge shows.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppPreferencesTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ContentServer.start();
        WeatherServer.start(new File("stubs/data/weather"));
    }

    @Test
    public void unitsToggledInSettingsShowOnTheWeatherBadge() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        CurrentConditions current = SplashActivityTest.await(() -> hub.getForecast() == null ? null : hub.getForecast().getCurrent());
        assertNotNull(current);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View units = SplashActivityTest.await(() -> settings.findViewById(R.id.settingsContainer)
                .findViewWithTag(SettingsActivity.ClickType.WDT_WEATHER_UNITS));
        int fahrenheit = current.getTemperature();
        assertEquals(TemperatureFormatter.format(settings, fahrenheit, 0),
                new WeatherIconView(settings).getWeatherTemperature().getText().toString());

        units.performClick();
        assertEquals(TemperatureFormatter.format(settings, fahrenheit, 1),
                new WeatherIconView(settings).getWeatherTemperature().getText().toString());
    }
}
