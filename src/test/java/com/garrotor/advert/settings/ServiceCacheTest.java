package com.garrotor.advert.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceCacheTest {

    @Test
    public void storesValuesEncryptedAndReadsThemBack() {
        Context context = RuntimeEnvironment.getApplication();
        new ServiceCache(context).getSessionSettings(context).edit(context).setSessionId("1700000000").commit();

        assertEquals("1700000000", new ServiceCache(context).getSessionSettings(context).getSessionId());
        Map<String, ?> raw = context.getSharedPreferences("jhkdsajkl78", 0).getAll();
        assertFalse(raw.containsKey("Session.Id"));
        assertFalse(raw.containsValue("1700000000"));
    }
}
