package si.garratia.inuit.android.cache;

import si.garratia.inuit.android.util.Response;

/**
 * Gets called on various stages of processing a request
 */
interface LoadCallback<TResult> {
    /**
     * Process has started
     */
    void onStart();

    /**
     * Process has failed with an error
     *
     * @param error {@link Throwable}
     */
    void onFailure(Throwable error);

    /**
     * Process has finished successfully
     *
     * @param result {@link Response} Result of the loading process
     */
    void onSuccess(Response<TResult> result);

    /**
     * Process has been canceled
     */
    void onCancel();
}
