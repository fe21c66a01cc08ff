package com.garrotor.capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerveApiStatusTest {

    @Test
    public void serverStatusBitsReachTheLifecycle() {
        VerveApi api = ApiTestSupport.registeredApi();
        assertFalse("hierarchy just loaded", api.isHierarchyExpired());
        final List<String> calls = new ArrayList<>();
        api.setLifecycle(new Lifecycle() {
            @Override public void onRegistrationRequired() { calls.add("reregister"); }
            @Override public void onHierarchyRefresh() { calls.add("refresh"); }
            @Override public void onRetry() { calls.add("retry"); }
        });

        api.onStatus(StatusListener.FLAG_REFRESH_HIERARCHY | StatusListener.FLAG_RETRY);
        api.onStatus(StatusListener.FLAG_RETRY | StatusListener.FLAG_REREGISTER);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("retry", "refresh", "reregister"), calls);
        assertTrue("the hierarchy cache is dropped", api.isHierarchyExpired());
    }
}
