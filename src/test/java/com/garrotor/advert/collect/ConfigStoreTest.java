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


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigStoreTest {

    @Test
    public void savedKeywordIsReportedBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigStore.getInstance().saveKeywordConfiguration(context, "partner", "news", "320x50");
        // The store is process-wide: other tests' ad requests may have saved keywords too.
        JSONObject saved = null;
        for (int i = 0; i < 200 && saved == null; i++) {
            for (KeywordEvent event : ConfigStore.getInstance().loadKeywordConfigurations(context)) {
                JSONObject json = event.buildJson();
                if ("news".equals(json.optString("keyword"))) saved = json;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("320x50", saved.getString("size"));
    }
}
