package com.garrotor.advert.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveJob;
import com.garrotor.advert.config.AdRequest2;
import com.garrotor.advert.config.AppKeys;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.stubs.AdvertConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiagnosticsReporterTest {

    /** The config task holds its loader only weakly, so the test holds it until it answers. */
    private ConfigLoader2 loader;

    @Test
    public void uploadsTheAppDetailsToTheConfiguredEndpoint() throws Exception {
        AdvertConfigServer server = new AdvertConfigServer().start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            AppKeys keys = new AppKeys();
            keys.apiKey = server.url();
            final Object[] result = new Object[1];
            loader = new ConfigLoader2();
            loader.execute(application, null, null, 0L, keys, new VerveJob.JobResultListener<AdRequest2, AdRequest2>() {
                @Override
                public void onSuccess(AdRequest2 response) {
                    result[0] = response;
                }

                @Override
                public void onError(AdRequest2 response) {
                    result[0] = response;
                }
            });
            SplashActivityTest.await(() -> result[0]);
            // the host starts the SDK, which then reads the cached config
            VerveAdSDK.initialize(application, "", VerveAdSDK.MODE_OFF);

            result[0] = null;
            DiagnosticsReporter.report(application, 0, new ResultCallback() {
                @Override
                public void onResult(boolean ok) {
                    result[0] = ok;
                }
            });
            SplashActivityTest.await(() -> result[0]);

            assertEquals(Boolean.TRUE, result[0]);
            assertEquals(1, server.bodies().size());
            assertTrue(server.bodies().get(0).length() > 0);
        } finally {
            server.stop();
        }
    }

}
