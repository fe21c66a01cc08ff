package com.garrotor.advert.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.config.SessionsGroup;
import com.garrotor.advert.diagnostics.SdkAccessor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionRecorderTest {

    @Test
    public void reportsTheStoredSessionWithItsLength() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdConfig config = new ConfigLoader2().loadDefaultConfig();
        SessionRecorder recorder = new SessionRecorder(context, config.getSuppDataConfig().sessionsGroup);
        recorder.setSessionStart(7L);
        recorder.end();

        JSONArray records = awaitRecords(recorder);
        assertEquals(1, records.length());
        assertEquals("0", records.getJSONObject(0).getString("length"));
    }

    @Test
    public void reportsTheLengthOfASessionStoredAMonthAgo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long month = 30L * 24 * 60 * 60;
        SdkAccessor.loadStorageProvider(context).getSessionSettings(context).edit(context)
                .setSessionStartTimestamp(System.currentTimeMillis() - month * 1000L).commit();
        AdConfig config = new ConfigLoader2().loadDefaultConfig();
        SessionRecorder recorder = new SessionRecorder(context, config.getSuppDataConfig().sessionsGroup);
        recorder.end();

        JSONArray records = awaitRecords(recorder);
        assertEquals(1, records.length());
        assertTrue(Long.parseLong(records.getJSONObject(0).getString("length")) >= month);
    }

    @Test
    public void configureTakesTheSessionsGroup() {
        AdConfig config = new ConfigLoader2().loadDefaultConfig();
        SessionRecorder recorder = new SessionRecorder(RuntimeEnvironment.getApplication(), null);
        assertTrue(recorder.configure(RuntimeEnvironment.getApplication(), 1L, config));
        assertTrue(recorder.group instanceof SessionsGroup);
    }

    /** The recorder stores on its own thread: waits until a record is there. */
    private static JSONArray awaitRecords(SessionRecorder recorder) throws Exception {
        JSONArray records = new JSONArray();
        for (int i = 0; i < 200 && records.length() == 0; i++) {
            Thread.sleep(25);
            records = recorder.readRecords();
        }
        return records;
    }
}
