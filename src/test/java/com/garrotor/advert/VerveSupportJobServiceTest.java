package com.garrotor.advert;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;

import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.settings.ConfigSettings;
import com.garrotor.advert.settings.DiagnosticsSettings;
import com.garrotor.advert.settings.StorageProvider;
import com.garrotor.advert.settings.SupportSettings;
import com.garrotor.stubs.AdvertConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The config job (1000), once scheduled, is run by the system through VerveSupportJobService: the
 * service starts it, the config is fetched from the server and stored, and the job is finished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerveSupportJobServiceTest {

    /**
     * The settings stores are cached weakly and read the files of the context they were built with.
     * Held here, the job reads and writes this test's files even while a thread of an earlier test's
     * SDK asks the same cache with that test's application.
     */
    private SupportSettings support;
    private DiagnosticsSettings diagnostics;
    private ConfigSettings config;

    @Test
    public void scheduledConfigJobFetchesConfigAndFinishes() throws Exception {
        VerveAdSdkLifecycleTest.freshProcess();
        AdvertConfigServer server = new AdvertConfigServer().start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            StorageProvider storage = VerveAdSDK.al33zq(app);
            support = storage.getSupportSettings(app);
            diagnostics = storage.getDiagnosticsSettings(app);
            config = storage.getConfigSettings(app);
            support.edit(app).setSdkMode(VerveAdSDK.MODE_ON).apply();
            diagnostics.edit(app).setDiagnosticsEndpoint(server.url()).apply();
            assertFalse(ConfigLoader2.hasCachedConfig(app));

            AdSettingsWriter.scheduleDelayed(app, false, 1000, 60000L);
            JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1000);
            VerveSupportJobService service = Robolectric.buildService(VerveSupportJobService.class).create().get();
            JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    null, 0, false, false, false, null, null, null);
            assertTrue(service.onStartJob(params));

            for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) {
                Thread.sleep(25);
                // A garbage collection while the job runs does not lose it.
                System.gc();
                ShadowLooper.idleMainLooper();
            }
            assertTrue("job finished", shadowOf(service).getIsJobFinished());
            assertFalse(server.requests().isEmpty());
            assertTrue("config read back; this application's config file holds "
                    + app.getSharedPreferences("kldwfi34562", 0).getAll().size() + " entries", ConfigLoader2.hasCachedConfig(app));
        } finally {
            server.stop();
        }
    }
}
