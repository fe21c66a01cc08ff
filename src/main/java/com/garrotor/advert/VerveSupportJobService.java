/*
 * Runs jobs started by the system job scheduler, using the job id as the job type. onStartJob
 * starts a JobRunner and returns true, so the system keeps the job open until JobCallback calls
 * jobFinished. JobCallback holds the service weakly and clears the runner before finishing.
 */
package com.garrotor.advert;

import android.app.job.JobParameters;
import android.app.job.JobService;

import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;

/**
 * Verve internal job service that runs jobs scheduled with the system.
 *
 */
@RequiresApi(api = 21)
public final class VerveSupportJobService extends JobService {

    private JobRunner loader;

    @Override
    public boolean onStartJob(JobParameters params) {
        final int type = params.getJobId();

        // A negative id returns false, which tells the system the job is already done; no runner
        // is created.
        if(type <= -1)
            return false;

        loader = new JobRunner(getApplicationContext(), new JobCallback(this, params));
        loader.startJob(type);
        return true;
    }

    private void clearLoader() {
        loader = null;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job it stops early.
        return false;
    }

    private static class JobCallback implements VerveJob.JobCompletionListener {

        /**
         * The weak reference lets a destroyed service be collected; a completion arriving after
         * that is ignored.
         */
        private final WeakReference<VerveSupportJobService> serviceRef;
        private final JobParameters params;

        JobCallback(VerveSupportJobService service, JobParameters params) {
            serviceRef = new WeakReference<VerveSupportJobService>(service);
            this.params = params;
        }

        private VerveSupportJobService getService() {
            return serviceRef.get();
        }

        @Override
        public void onComplete(boolean success) {
            final VerveSupportJobService service = getService();
            if (service != null) {
                service.clearLoader();
                service.jobFinished(params, false); /* JS uses boolean result value in a logical way: whether or not to reschedule. */
            }
        }
    }
}
