package com.garrotor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Background jobs are scheduled through JobScheduler for VerveSupportJobService, and the alarm
 * action names map back to the job type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSettingsWriterTest {

    @Test
    public void delayedJobGoesToJobScheduler() {
        Application app = RuntimeEnvironment.getApplication();
        AdSettingsWriter.scheduleDelayed(app, false, 2003, 60000L);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(2003);
        assertEquals(VerveSupportJobService.class.getName(), job.getService().getClassName());
        assertEquals(60000L, job.getMinLatencyMillis());

        AdSettingsWriter.cancelAll(app);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void actionNameGivesJobType() {
        assertEquals(2003, AdSettingsWriter.parseTaskId("verve_job_2003"));
        assertEquals(-1, AdSettingsWriter.parseTaskId("verve_job_x"));
    }
}
