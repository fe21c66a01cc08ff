package com.garrotor.droid.foxwogx.v2.accuweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherXmlParserTest {

    private static final String REPORT = "<adc_database><units><temp>F</temp></units>"
            + "<local><city>Miami</city><lat>25.76</lat></local>"
            + "<currentconditions daylight=\"true\"><temperature>78</temperature><weathericon>1</weathericon>"
            + "<humidity>70%</humidity></currentconditions>"
            + "<forecast><day><daycode>Monday</daycode><daytime><txtshort>Sunny</txtshort>"
            + "<hightemperature>84</hightemperature><lowtemperature>71</lowtemperature></daytime></day></forecast>"
            + "</adc_database>";

    private static InputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void completeReportIsParsed() throws IOException {
        WeatherData data = new WeatherXmlParser().parseWeatherReport(stream(REPORT));

        assertNotNull(data);
        assertEquals(25.76f, data.getLatitude(), 0.001f);
        assertEquals(1, data.getForecasts().size());
        assertEquals(84, data.getForecasts().get(0).getDayPart().getHighValue());
        assertEquals("Sunny", data.getForecasts().get(0).getDayPart().getPhrase());
    }

    @Test
    public void errorReportGivesNull() throws IOException {
        assertNull(new WeatherXmlParser().parseWeatherReport(stream("<adc_database><error>no location</error></adc_database>")));
    }

    @Test
    public void citySearchGivesOneLocationPerTag() throws IOException {
        List<CityLocation> cities = new WeatherXmlParser().parseLocations(stream(
                "<citylist><location city=\"Miami\" location=\"cityId:1003\"/><location city=\"Miami Beach\"/></citylist>"));

        assertEquals(2, cities.size());
        assertEquals("cityId:1003", cities.get(0).getLocationId());
    }
}
