package com.garrotor.advert;

import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

/**
 * Runs callbacks on AsyncTask's shared thread pool, so tasks may run in parallel. Every exception
 * thrown by a callback is swallowed.
 */
public final class AsyncExecutor {
    /**
     * Asynchronous callback interface which may be used for
     * implementing some value retrieval logic
     *
     * @param <GET_VAL> Generic type which will be passed to
     *                  {@link #onResult(Object)} by value getter
     */
    public static abstract class ValueGetter<GET_VAL> {
        /**
         * Executes asynchronous value retrieval logic
         *
         * @return Returns requested value
         */
        @WorkerThread
        public abstract GET_VAL compute();

        /**
         * Implement this method to receive result from {@link #compute()}
         * on the main (UI) thread
         *
         * @param result Value returned by {@link #compute()} method
         */
        public abstract void onResult(@Nullable GET_VAL result);
    }

    /**
     * Asynchronous callback interface which may be used for
     * asynchronously delivering values
     *
     * @param <SET_VAL> Generic type which will be passed to
     *                  {@link #onResult(Object val)} by value setter
     */
    public static abstract class SetCallback<SET_VAL> {
        /**
         * Executes asynchronous value delivery
         *
         * @param result Value to deliver
         */
        @WorkerThread
        public abstract void onResult(SET_VAL result);

        /**
         * This method is called when {@link #onResult(Object result)}
         * has finished running or the task could not be started
         */
        public void onFinished() {
        }
    }

    private static final class GetTask<RET_VAL> extends android.os.AsyncTask<Void, Void, RET_VAL> {
        private ValueGetter<RET_VAL> callback;

        GetTask(ValueGetter<RET_VAL> callback) {
            this.callback = callback;
        }

        /**
         * If the task cannot be started, onResult receives null at once on the calling thread.
         */
        private void start() {
            try {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Throwable ignored) {
                deliver(null);
            }
        }

        @Override
        protected RET_VAL doInBackground(Void... params) {
            return compute();
        }

        @Override
        protected void onPostExecute(@Nullable RET_VAL result) {
            super.onPostExecute(result);
            deliver(result);
        }

        /**
         * A null callback and an exception from compute() both produce a null result.
         */
        protected RET_VAL compute() {
            RET_VAL result = null;
            try {
                if (callback != null) {
                    result = callback.compute();
                }
            } catch (Throwable ignored) {
            }

            return result;
        }

        private void deliver(@Nullable RET_VAL result) {
            if (callback != null) {
                try {
                    callback.onResult(result);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static final class SetTask<SET_VAL> extends android.os.AsyncTask<SET_VAL, Void, Void> {
        private SetCallback<SET_VAL> callback;

        SetTask(SetCallback<SET_VAL> callback) {
            this.callback = callback;
        }

        /**
         * Only the first value is delivered; any others are ignored.
         */
        private void start(SET_VAL... value) {
            try {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
            } catch (Throwable ignored) {
                // If the task cannot be started, onResult is skipped, but onFinished still runs on
                // the calling thread.
                notifyFinished();
            }
        }

        @Override
        protected Void doInBackground(SET_VAL[] params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finish(aVoid);
        }

        protected Void runInBackground(SET_VAL... value) {
            try {
                if (callback != null) {
                    // With no values, as in execute(SetCallback), null is delivered.
                    SET_VAL val = (value == null || value.length == 0) ? null : value[0];
                    callback.onResult(val);
                }
            } catch (Throwable ignored) {
            }

            return null;
        }

        /**
         * onFinished runs on the main thread after onResult has returned or thrown.
         */
        protected void finish(Void aVoid) {
            super.onPostExecute(aVoid);
            notifyFinished();
        }

        private void notifyFinished() {
            if (callback != null) {
                try {
                    callback.onFinished();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Runs setCallback with no value, so its onResult receives null.
     */
    public void execute(SetCallback<Void> setCallback) {
        new SetTask<Void>(setCallback).start();
    }

    /**
     * @param getCallback Asynchronous value retriever callback
     * @param <GET_VAL>   Type of the asynchronously retrieved value.
     *                    Return type of the {@link ValueGetter#compute()} and generic input parameter of
     *                    the {@link ValueGetter#onResult(Object val)}
     */
    public <GET_VAL> void executeGet(ValueGetter<GET_VAL> getCallback) {
        new GetTask<GET_VAL>(getCallback).start();
    }

    /**
     * Executes asynchronous value delivery task.
     *
     * @param value       Value to deliver through the generic
     *                    callback {@link SetCallback#onResult(Object val)}
     * @param setCallback Asynchronous value delivery callback
     * @param <SET_VAL>   Generic type of the asynchronously delivered value
     */
    public <SET_VAL> void executeSet(SET_VAL value, SetCallback<SET_VAL> setCallback) {
        new SetTask<SET_VAL>(setCallback).start(value);
    }
}
