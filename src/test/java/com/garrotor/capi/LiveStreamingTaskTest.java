package com.garrotor.capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveStreamingTaskTest {

    @Test
    public void liveStreamComesWithTheHierarchy() {
        VerveApi api = ApiTestSupport.registeredApi();
        final AtomicReference<Object> result = new AtomicReference<>();
        api.loadLiveStream(new LiveStreamingListener() {
            @Override public void onSuccess(LiveStreamingItem item) { result.set(item); }
            @Override public void onFailure(Exception e) { result.set(e); }
        }, ApiTestSupport.EN);
        LiveStreamingItem live = (LiveStreamingItem) ApiTestSupport.await(result);
        assertTrue(live.getContent().startsWith("<iframe src=\"https://live.api-provider.example/stream/en-US.html\""));
        assertEquals(3, live.getDayParts().size());
        LiveStreamingDayPart wednesday = live.getDayParts().get(1);
        assertEquals(Calendar.WEDNESDAY, wednesday.getDayOfWeek());
        assertEquals(18, wednesday.getStartHour());
        assertEquals(30, wednesday.getEndMinute());
        assertEquals("GMT", wednesday.getTimeZone());
    }
}
