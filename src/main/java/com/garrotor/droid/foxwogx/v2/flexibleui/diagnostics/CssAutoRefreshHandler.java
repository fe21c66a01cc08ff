/*
 * Downloads text from a URL on AsyncTask's thread pool, either once through fetchOnce or
 * repeatedly through startPolling, and reports each outcome to a Callback. Polling posts a
 * PollRunnable to a Handler. The runnable starts a FetchTask, and that task's onPostExecute queues
 * the runnable again after intervalMs, so the interval runs from the end of one fetch to the start
 * of the next. fetchOnce and startPolling both call stop() first, so starting either mode cancels
 * whatever was running. The Handler is created on the calling thread, so polling must be started
 * from a thread with a Looper, such as the main thread.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.diagnostics;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.garrotor.droid.ads.common.VerveLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CssAutoRefreshHandler {

    private boolean polling;
    private String url;
    private FetchTask task;
    private Handler handler;
    private PollRunnable pollRunnable;
    /**
     * Milliseconds. startPolling converts from seconds, so 30 becomes 30000.
     */
    private long intervalMs;
    private Callback callback;


    private void startFetch() {
        stop();
        task = new FetchTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private void schedulePoll() {
        stop();
        polling = true;
        pollRunnable = new PollRunnable();
        handler = new Handler();
        handler.post(pollRunnable);
    }

    public boolean isPolling() {
        return polling;
    }

    public boolean isFetching() {
        return task != null && task.isRunning();
    }

    public void fetchOnce(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
        startFetch();
    }

    public void startPolling(String url, int intervalSec, Callback callback) {
        // A second call while polling is ignored, so a new URL, interval or callback takes effect
        // only after stop().
        if (polling) {
            return;
        }
        this.url = url;
        this.intervalMs = (intervalSec * 1000);
        this.callback = callback;
        schedulePoll();
    }

    /**
     * Cancels the queued poll, drops the Handler so a finishing task cannot repost, and interrupts
     * a running fetch. polling is false afterwards in every case.
     */
    public void stop() {
        if (pollRunnable != null) {
            pollRunnable.cancel();
        }
        if (handler != null && pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }
        handler = null;
        pollRunnable = null;
        if (task != null && task.isRunning()) {
            task.cancel(true);
            task = null;
        }
        polling = false;
    }

    /**
     * readLine strips line terminators and nothing is appended between lines, so "a{\nb}" comes
     * back as "a{b}". Returns null for an empty or invalid URL, on cancellation, or after an I/O
     * error.
     */
    private class FetchTask extends AsyncTask<String, Void, String> {

        /**
         * Set in onPreExecute and cleared in onPostExecute. isFetching and PollRunnable read it to
         * tell whether a fetch is in flight.
         */
        private boolean running;

        @Override
        protected void onPreExecute() {
            running = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String targetUrl = params[0];
            if (TextUtils.isEmpty(targetUrl)) {
                VerveLogger.warnMessage("CSSAutoRefreshHandler - url is empty");
                return null;
            }
            if (!URLUtil.isValidUrl(targetUrl)) {
                VerveLogger.warnMessage("CSSAutoRefreshHandler - url not valid: " + targetUrl);
                return null;
            }
            HttpURLConnection connection = null;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                URL url = new URL(targetUrl);
                connection = (HttpURLConnection) url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Checked once per line, so a cancelled fetch stops at the next line boundary
                    // rather than mid-read.
                    if (isCancelled()) {
                        return null;
                    }
                    stringBuilder.append(line);
                }
            } catch (Exception e) {
                VerveLogger.warnMessage("CSSAutoRefreshHandler: " + e.getMessage());
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty or null result counts as a failure, and only a cancelled task skips
            // rescheduling, so after onError polling still retries at the normal interval. The
            // reschedule sits inside the callback check, so with a null callback no further poll
            // is queued.
            boolean schedule = true;
            if (callback != null) {
                if (TextUtils.isEmpty(result)) {
                    if (isCancelled()) {
                        schedule = false;
                        callback.onCancel();
                    } else {
                        schedule = true;
                        callback.onError();
                    }
                } else {
                    callback.onSuccess(result);
                }
                // While polling, the next fetch is queued after this one finishes
                if (schedule && polling && handler != null) {
                    handler.postDelayed(pollRunnable, intervalMs);
                }
            }
            running = false;
        }

        public boolean isRunning() {
            return running;
        }
    }

    private class PollRunnable implements Runnable {

        /**
         * Cleared by stop(), so a copy of this runnable already in the Handler queue returns
         * without fetching.
         */
        private boolean active = true;

        public void cancel() {
            active = false;
        }

        @Override
        public void run() {
            if (!active) {
                return;
            }
            // A fetch still in flight is left alone rather than restarted, so this runnable never
            // starts a second request while one is running.
            if (task == null || !task.isRunning()) {
                task = new FetchTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        }
    }

    /**
     * Receives one call per completed fetch, delivered from onPostExecute on the main thread:
     * onSuccess with non-empty text, or onError for an empty result or a failure.
     */
    public interface Callback {
        void onSuccess(String data);

        void onCancel();

        void onError();
    }
}
