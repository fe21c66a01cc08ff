package com.garrotor.advert.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garrotor.advert.VerveJob;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.ConfigLoader2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportFactoryTest {

    @Test
    public void batteryReportIsStoredEncrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdConfig config = new ConfigLoader2().loadDefaultConfig();
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] success = new boolean[1];
        BatteryCollector collector = new BatteryCollector();
        assertTrue(collector.execute(context, config, new AdIdInfo(), 42L,
                new VerveJob.JobResultListener<PayloadItem.Success, PayloadItem.Failure>() {
                    @Override
                    public void onSuccess(PayloadItem.Success result) {
                        success[0] = true;
                        done.countDown();
                    }

                    @Override
                    public void onError(PayloadItem.Failure error) {
                        done.countDown();
                    }
                }));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(success[0]);

        String stored = new String(Files.readAllBytes(collector.getCacheFile().toPath()), StandardCharsets.UTF_8);
        assertFalse(stored.contains("sessionID"));
        JSONArray records = collector.readRecords();
        assertEquals(1, records.length());
        JSONObject record = records.getJSONObject(0);
        assertEquals("42", record.getString("sessionID"));
        assertTrue(record.has("state"));
    }

    @Test
    public void settingsReportIsScheduledByItsConfigSection() {
        AdConfig config = new ConfigLoader2().loadDefaultConfig();
        assertTrue(new SettingsCollector().configure(RuntimeEnvironment.getApplication(), 1L, config));
    }
}
