package com.garrotor.advert.collect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigStoreTest {

    @Test
    public void savedKeywordIsReportedBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigStore.getInstance().saveKeywordConfiguration(context, "partner", "news", "320x50");
        List<KeywordEvent> events = ConfigStore.getInstance().loadKeywordConfigurations(context);
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            events = ConfigStore.getInstance().loadKeywordConfigurations(context);
        }
        assertEquals(1, events.size());
        JSONObject json = events.get(0).buildJson();
        assertEquals("news", json.getString("keyword"));
        assertEquals("320x50", json.getString("size"));
    }
}
