package com.garrotor.capi;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportUploadTaskTest {

    @Test
    public void pageViewsOfTheSessionAreUploadedOnFlush() {
        VerveApi api = ApiTestSupport.registeredApi();
        int uploadsBefore = ContentServer.uploads().size();
        api.trackPageView("s-1001", 10, 5);
        api.trackPageView(null, 12, null);
        Location here = new Location("network");
        here.setLatitude(45.5);
        here.setLongitude(-73.6);
        api.setLocation(here);
        api.flush();

        // the upload runs on the API's thread: wait for the stand-in to record it
        AtomicReference<String> upload = new AtomicReference<>();
        for (int i = 0; i < 200 && upload.get() == null; i++) {
            ApiTestSupport.await(new AtomicReference<>("idle"));
            if (ContentServer.uploads().size() > uploadsBefore) {
                upload.set(ContentServer.uploads().get(uploadsBefore));
            } else {
                try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            }
        }
        assertTrue(String.valueOf(upload.get()), upload.get() != null && upload.get().endsWith(":45.500000,-73.600000:2"));
    }
}
