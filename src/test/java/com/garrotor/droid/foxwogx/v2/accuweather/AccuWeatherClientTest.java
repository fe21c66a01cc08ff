package com.garrotor.droid.foxwogx.v2.accuweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.stubs.WeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Runs in the manifest's application; the AccuWeather stand-in answers at the client's host. */
@RunWith(RobolectricTestRunner.class)
public class AccuWeatherClientTest {

    @Test
    public void searchedCityGivesItsReport() throws Exception {
        WeatherServer.start(new File("stubs/data/weather"));
        final Object[] found = new Object[1];
        new AccuWeatherClient().loadCities("mia", new LocationSearchListener() {
            @Override
            public void onLocationsFound(List<CityLocation> locations) {
                found[0] = locations;
            }

            @Override
            public void onLocationError(Exception error) {
                found[0] = error;
            }
        });
        SplashActivityTest.await(() -> found[0]);
        @SuppressWarnings("unchecked")
        List<CityLocation> cities = (List<CityLocation>) found[0];
        assertEquals(1, cities.size());
        AppPreferences.getInstance().setAccuLocation(cities.get(0));

        final Object[] report = new Object[1];
        new AccuWeatherClient().loadWeather(null, new WeatherListener() {
            @Override
            public void onWeatherLoaded(WeatherData weatherData) {
                report[0] = weatherData;
            }

            @Override
            public void onWeatherError(Exception error) {
                report[0] = error;
            }
        });
        SplashActivityTest.await(() -> report[0]);
        WeatherData data = (WeatherData) report[0];
        assertNotNull(data);
        assertEquals(5, data.getForecasts().size());
        // The parser's field mapping: the city name is kept as the phrase.
        assertEquals("Miami", data.getCity());
    }
}
