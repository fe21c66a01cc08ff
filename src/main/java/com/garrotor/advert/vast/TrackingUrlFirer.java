/*
 * Sends tracking pings: each URL has its macros expanded by Macros, then an AsyncTask opens it,
 * checks for a 200 response and reports the outcome to an optional callback. Each batch gets its
 * own single-thread executor, so the URLs of one call are pinged one after another in list order,
 * and that executor is shut down once all are queued. fireAdEvent stores an error code in the ad's
 * macros before firing the ad's error URLs.
 */
package com.garrotor.advert.vast;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.internal.ConnectionHelper;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class responsible for basic tracking urls.
 */
class TrackingUrlFirer {

    /**
     * Monitors url-calling results.
     */
    public interface TrackingCallback {
        void onSuccess(String url);
        void onError(String url, String error);
    }

    /**
     * Null or empty lists return at once without creating an executor.
     */
    static void firePings(@Nullable List<BaseUriId> urls, @NonNull Macros macros, @Nullable TrackingCallback callback)
    {
        if (urls == null || urls.isEmpty())
            return;

        SerialExecutor executor = new SerialExecutor();

        for (BaseUriId tracker : urls) {
            String url = tracker.getUrl();
            firePing(executor, url, macros, callback);
        }
        // Called after the loop so every ping of this batch is already queued; nothing can be
        // added afterwards.
        executor.shutdown();
    }

    static void firePingStrings(@Nullable List<String> urls, @NonNull Macros macros, @Nullable TrackingCallback callback)
    {
        if (urls == null || urls.isEmpty())
            return;

        SerialExecutor executor = new SerialExecutor();

        for (String url : urls) {
            firePing(executor, url, macros, callback);
        }
        executor.shutdown();
    }

    /**
     * The error code must be set on the macros first, because firePing expands each URL from those
     * same macros.
     */
    static void fireAdEvent(@NonNull VideoAd ad, int errorCode)
    {
        ad.macros.setErrorCode(errorCode);
        TrackingUrlFirer.firePingStrings(ad.getErrorUrls(), ad.macros, null);
    }

    private static void firePing(Executor executor, String url, @NonNull Macros macros, @Nullable TrackingCallback callback)
    {
        // Null or empty URLs are skipped and never reach the callback.
        if (!TextUtils.isEmpty(url)) {
            String expandedUrl = macros.expandMacros(url);
            // The raw AsyncTask takes the String array itself as its params array, which
            // doInBackground casts back.
            new UrlPingTask(callback).executeOnExecutor(executor, new String[]{expandedUrl});
        }
    }

    private static final class UrlPingTask extends AsyncTask {

        /**
         * Held weakly so a pending ping does not keep the callback alive; if it has been
         * collected, the result is dropped.
         */
        private WeakReference<TrackingCallback> callbackRef;

        UrlPingTask(TrackingCallback callback)
        {
            this.callbackRef = new WeakReference<>(callback);
        }

        protected PingResult ping(String... strings)
        {
            String url = strings[0];
            PingResult result = new PingResult(url);
            HttpURLConnection connection = null;
            ConnectionHelper.ConnectionParams params = new ConnectionHelper.ConnectionParams();
            params.timeout = 15000;

            try {
                connection = ConnectionHelper.openConnection(url, params);

                int response = connection.getResponseCode();
                // Only exactly 200 counts as success; for example a 204 is reported as the error
                // "status code: 204".
                if (response != 200) {
                    result.error = "status code: " + response;
                }
            }
            catch (Throwable t) {
               // Any failure, even an Error, is caught and its message becomes the error text.
               result.error = t.getMessage();
            }
            finally {
                // Disconnect runs on both paths so the connection is released even after an
                // exception.
                if (connection != null)
                    connection.disconnect();
            }

            return result;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Runs on the executor's worker thread; the cast holds because firePing passes a
            // String array.
            return ping((String[])params);
        }

        @Override
        protected void onPostExecute(@NonNull Object result)
        {
            // AsyncTask calls this on the main thread, so the callback runs there too.
            deliverResult((PingResult)result);
        }

        protected void deliverResult(@NonNull PingResult result)
        {
            TrackingCallback callback = callbackRef.get();
            if (callback != null) {
                // A null or empty error means success.
                if (TextUtils.isEmpty(result.error))
                    callback.onSuccess(result.url);
                else
                    callback.onError(result.url, result.error);
            }
        }

        static class PingResult {
            String url;
            String error;

            PingResult(String url)
            {
                this.url = url;
            }
        }
    }

    private static class SerialExecutor implements Executor {
        /**
         * One single-thread executor per instance, so its tasks run strictly in submission order.
         */
        private Executor executor = Executors.newSingleThreadExecutor();

        SerialExecutor()
        {
        }

        @Override
        public void execute(@NonNull Runnable command)
        {
            executor.execute(command);
        }

        /**
         * Already queued pings still run; the worker thread ends once they are done.
         */
        void shutdown()
        {
            ((ExecutorService) executor).shutdown();
        }
    }
}
