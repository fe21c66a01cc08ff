package com.garrotor.droid.foxwogx.v2.wsiweather;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WsiXmlParserTest {

    @Test
    public void reportKeepsBothTemperaturesAndTheDays() throws IOException {
        String xml = "<Cities><City Id=\"1005\" Name=\"Seattle\" StateAbbr=\"WA\">"
                + "<CurrentObservation TempF=\"50\" TempC=\"10\" FeelsLikeF=\"47\" FeelsLikeC=\"8\" RelHumidity=\"85\""
                + " WndSpdMph=\"10\" WndDirCardinal=\"SW\" TwentyFourHrPrecip=\"\" IconCode=\"12\" Sky=\"Rain/Thunderstorms\" DayNight=\"D\"/>"
                + "<DailyForecast><Day ValidDateUtc=\"Wed, 16 Dec 2026 12:00:00 GMT\" HiTempF=\"53\" LoTempF=\"40\""
                + " HiTempC=\"12\" LoTempC=\"4\" IconCode=\"12\" SkyText=\"Rain\"/></DailyForecast></City></Cities>";

        WsiForecast forecast = new WsiXmlParser().parseForecast(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals(50, forecast.getTemperature());
        assertEquals(10, forecast.getTemperatureCelsius());
        assertEquals(10, forecast.getWindSpeed());
        assertEquals("Rain / T-Storms", forecast.getSky());
        assertEquals(1, forecast.getDays().size());
        assertEquals(53, forecast.getDays().get(0).getHighTemp());
    }

    @Test
    public void citySearchSkipsEntriesWithoutId() throws IOException {
        String xml = "<Cities><City Id=\"1005\" Name=\"Seattle\"/><City Id=\"\" Name=\"Nowhere\"/></Cities>";

        List<WsiLocation> cities = new WsiXmlParser().parseCities(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals(1, cities.size());
        assertEquals("1005", cities.get(0).getLocationId());
    }
}
