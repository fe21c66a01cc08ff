/*
 * Contract for an ad job that reports its type and runs through execute with ad config, ad id info
 * and a timeout, returning a boolean and reporting typed results to a listener.
 */
package com.garrotor.advert;

import android.content.Context;

public interface VerveJob<REQ_VALUES, CALLBACK extends VerveJob.JobResultListener> {

    int getJobType();

    boolean execute(Context context, com.garrotor.advert.config.AdConfig adConfig, com.garrotor.advert.collect.AdIdInfo adIdInfo, long timeOut, CALLBACK resultListener);

    interface JobResult {
    }

    interface JobError {
    }

    interface JobResultListener<RES_VALUES extends JobResult, ERROR extends JobError> {
        void onSuccess(RES_VALUES result);

        void onError(ERROR error);
    }

    interface JobCompletionListener {
        void onComplete(boolean success);
    }
}
