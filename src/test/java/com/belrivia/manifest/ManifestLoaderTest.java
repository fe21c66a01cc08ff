package com.belrivia.manifest;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrivia.device.DeviceInfoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManifestLoaderTest {

    private static JSONObject manifest(long ttl, String template) throws Exception {
        return new JSONObject().put("generated", "2020-01-01 00:00").put("ttl", ttl).put("vast_template_uri", template);
    }

    @Test
    public void keepsTheManifestUntilItsTtlRunsOut() throws Exception {
        DeviceInfoProvider device = new DeviceInfoProvider(RuntimeEnvironment.getApplication());
        ManifestLoader kept = new ManifestLoader("app");
        kept.loadManifestFromJson(manifest(60000, "first"), device);
        assertEquals("first", kept.loadManifestFromJson(manifest(60000, "second"), device).getVastTemplateUri());

        ManifestLoader expired = new ManifestLoader("app");
        expired.loadManifestFromJson(manifest(0, "first"), device);
        assertEquals("second", expired.loadManifestFromJson(manifest(0, "second"), device).getVastTemplateUri());
    }
}
