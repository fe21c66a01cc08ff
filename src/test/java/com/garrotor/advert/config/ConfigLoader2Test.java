package com.garrotor.advert.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garrotor.advert.VerveJob;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.stubs.AdvertConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigLoader2Test {

    /** The config task holds its loader only weakly, so the test holds it until it answers. */
    private ConfigLoader2 loader;

    @Test
    public void fetchesValidatesAndCachesTheRemoteConfig() throws Exception {
        AdvertConfigServer server = new AdvertConfigServer().start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            AppKeys keys = new AppKeys();
            keys.apiKey = server.url();
            final AdRequest2[] result = new AdRequest2[1];
            loader = new ConfigLoader2();
            loader.execute(context, null, null, 0L, keys, new VerveJob.JobResultListener<AdRequest2, AdRequest2>() {
                @Override
                public void onSuccess(AdRequest2 response) {
                    result[0] = response;
                }

                @Override
                public void onError(AdRequest2 response) {
                    throw new AssertionError(response.getErrorMessage());
                }
            });
            SplashActivityTest.await(() -> result[0]);

            AdConfig config = result[0].getConfig();
            // each JSON section lands in the AdConfig section that reads it
            assertEquals(5 * 60 * 1000L, config.getLocationConfig().getForegroundInterval());
            assertEquals(0.15f, config.getBatteryConfig().getLowBatteryThreshold(), 0.001f);
            assertEquals(12 * 60 * 60 * 1000L, config.getRefreshConfig().getInterval());
            assertTrue(config.getFeaturesConfig().isSupported());
            assertTrue(config.getSuppDataConfig().networkStatisticsGroup.isEnabled());
            assertTrue(server.requests().get(0).contains("noEnc=1"));

            assertTrue(ConfigLoader2.hasCachedConfig(context));
            AdConfig cached = new ConfigLoader2().readStoredConfig(context);
            assertNotNull(cached);
            assertEquals(config, cached);
        } finally {
            server.stop();
        }
    }
}
