package com.garrotor.advert;

/**
 * This interface is used to place a job callback.
 *
 * @param <RES_VALUES> The type of result values that will be returned from the job when the
 *                     job succeeds.
 * @param <JOB_ERROR>  The type that will be returned from the job when the execution fails.
 */
interface JobCallback<RES_VALUES extends VerveJob.JobResult, JOB_ERROR extends VerveJob.JobError> {
    /**
     * Callback method to be invoked when the job completes successfully.
     *
     * @param result   The results of the job.
     * @param callback The result of the background task.
     */
    void onSuccess(RES_VALUES result, Result callback);

    /**
     * Callback method to be invoked when the job encounters a failure.
     *
     * @param error    The encountered error.
     * @param callback The result of the background task.
     */
    void onError(JOB_ERROR error, Result callback);

    /**
     * Empty marker type for the callback argument. It declares no members.
     */
    interface Result {
    }
}
