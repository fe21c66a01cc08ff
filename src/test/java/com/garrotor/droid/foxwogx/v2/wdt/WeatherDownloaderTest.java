package com.garrotor.droid.foxwogx.v2.wdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.foxwogx.v2.wdt.cache.ForecastCache;
import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.LocationItem;
import com.garrotor.droid.foxwogx.v2.wdt.model.Place;
import com.garrotor.stubs.WeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Runs in the manifest's application; the WDT stand-in answers at the WDTEndpoint resource. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDownloaderTest {

    @Test
    public void forecastIsDownloadedParsedAndCached() throws Exception {
        WeatherServer.start(new File("stubs/data/weather"));
        Context context = RuntimeEnvironment.getApplication();
        Place place = new Place();
        place.setName("Denver");
        place.setLatLng(39.74, -104.99);
        LocationItem location = new LocationItem(place, 0);

        final Forecast[] result = new Forecast[1];
        final WeatherException[] error = new WeatherException[1];
        new WeatherDownloader(context).fetchForecast(location, new DownloadCallback() {
            @Override
            public void onSuccess(Forecast forecast) {
                result[0] = forecast;
            }

            @Override
            public void onError(WeatherException e) {
                error[0] = e;
            }
        });
        SplashActivityTest.await(() -> result[0] != null ? result[0] : error[0]);

        assertEquals(null, error[0]);
        assertNotNull(result[0]);
        assertEquals("Denver", result[0].getLocation().getCity());
        assertEquals(7, result[0].getDailyCount());
        String url = new WeatherDownloader(context).constructCacheRemovalUrl(location);
        assertTrue(ForecastCache.getInstance(context).getCachedAt(url) > 0);
    }
}
