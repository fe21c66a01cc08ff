package com.garrotor.droid.foxwogx.v2.wdt.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForecastParserTest {

    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
            + "<key>units</key><dict><key>us</key><string>F,mph,in</string></dict>"
            + "<key>location</key><dict><key>city</key><string>Denver</string><key>utc_offset</key><real>-7.0</real></dict>"
            + "<key>current</key><dict><key>icon_code</key><string>22</string><key>temp_F</key><integer>38</integer>"
            + "<key>sfc_pres_in</key><real>30.1</real></dict>"
            + "<key>hourly</key><array><dict><key>shorttime</key><string>10:00</string><key>temp_F</key><integer>36</integer>"
            + "<key>epoch_UTC</key><string>1797422400</string></dict>"
            + "<dict><key>shorttime</key><string>11:00</string><key>temp_F</key><integer>37</integer></dict></array>"
            + "<key>daily</key><array><dict><key>summary_date</key><string>2026-12-16</string><key>max_temp_F</key>"
            + "<integer>45</integer><key>min_temp_F</key><integer>30</integer><key>pop</key><integer>40</integer></dict></array>"
            + "</dict></plist>";

    @Test
    public void parsesLocationCurrentHourlyAndDaily() {
        Forecast forecast = ForecastParser.parse(new ByteArrayInputStream(PLIST.getBytes(StandardCharsets.UTF_8)));

        assertEquals("F,mph,in", forecast.getUnits());
        assertEquals("Denver", forecast.getLocation().getCity());
        assertEquals(-7.0, forecast.getLocation().getUtcOffset(), 0);
        assertEquals(38, forecast.getCurrent().getTemperature());
        assertEquals("22", forecast.getCurrent().getIconCode());
        assertEquals(30.1, forecast.getCurrent().getPressure(), 0);
        // Absent values are marked missing, not zero.
        assertTrue(Forecast.isMissingInt(forecast.getCurrent().getHumidity()));
        assertEquals(2, forecast.getHourlyCount());
        assertEquals(1797422400L, forecast.getHourlyAt(0).getEpoch());
        assertEquals(0, forecast.getHourlyAt(1).getEpoch());
        assertEquals(1, forecast.getDailyCount());
        assertEquals(45, forecast.getDailyAt(0).getMax());
        assertEquals(40, forecast.getDailyAt(0).getPop());
    }
}
