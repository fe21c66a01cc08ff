/*
 * Pairs one job with an optional result callback and starts it through a forwarder. The forwarder
 * sends the job's success or error to the callback when one is set, and otherwise reports only a
 * success flag to a completion listener.
 */
package com.garrotor.advert;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class JobHolder<REQ_VALUES, RES_VALUES extends VerveJob.JobResult, JOB_ERROR extends VerveJob.JobError,
        VERVE_JOB extends VerveJob<REQ_VALUES, VerveJob.JobResultListener<RES_VALUES, JOB_ERROR>>> {

    private final VERVE_JOB job;
    @Nullable
    private JobCallback<RES_VALUES, JOB_ERROR> callback;

    public JobHolder(@NonNull VERVE_JOB job) {
        this.job = job;
    }

    boolean startJob(Context context, com.garrotor.advert.config.AdConfig adConfig, com.garrotor.advert.collect.AdIdInfo adIdInfo,
                     long timeout, VerveJob.JobCompletionListener jobCompletionListener) {
        // A new forwarder is made on every start and keeps the callback held at this moment; the
        // boolean from execute is returned unchanged.
        VerveJob.JobResultListener jobResultListener = new ResultForwarder<>(jobCompletionListener, callback);
        return job.execute(context, adConfig, adIdInfo, timeout, jobResultListener);
    }

    private static class ResultForwarder<RES_VALUES extends VerveJob.JobResult, JOB_ERROR extends VerveJob.JobError>
            implements VerveJob.JobResultListener<RES_VALUES, JOB_ERROR> {

        private JobCallback<RES_VALUES, JOB_ERROR> callback;
        private VerveJob.JobCompletionListener completionListener;

        ResultForwarder(VerveJob.JobCompletionListener completionListener,
                        @Nullable JobCallback<RES_VALUES, JOB_ERROR> callback) {
            this.completionListener = completionListener;
            this.callback = callback;
        }

        @Override
        public void onSuccess(RES_VALUES result) {
            // With a callback, only the callback is told, with an empty Result object, and the
            // completion listener is not called; onError follows the same rule and reports false.
            if (callback != null) {
                callback.onSuccess(result, new JobCallback.Result() {
                });
            } else {
                notifyCompletion(true);
            }
        }

        @Override
        public void onError(JOB_ERROR error) {
            if (callback != null) {
                callback.onError(error, new JobCallback.Result() {
                });
            } else {
                notifyCompletion(false);
            }
        }

        /**
         * Nulls the listener after calling it, so repeated results reach it at most once, and
         * drops the callback reference as well.
         */
        private void notifyCompletion(boolean success) {
            if (completionListener != null) {
                completionListener.onComplete(success);
                completionListener = null;
            }
            callback = null;
        }
    }
}
