package com.garrotor.advert.diagnostics;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.collect.AdIdInfo;
import com.garrotor.advert.config.CipherProvider;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.internal.AdIdInfoReader;
import com.garrotor.advert.internal.ConnectionHelper;
import com.garrotor.advert.internal.DeviceUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

/**
 * Handles sending early generated report.
 *
 * @see DiagnosticsReporter
 */
public class ReportUploader extends CipherProvider {
    protected Context context;
    /** cipher to encrypt data sent to server */
    private Cipher cipher;
    /** is used to identify partner app */
    private String key;

    ReportUploader(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    /**
     * Gets cipher instance
     * @return cipher instance
     */
    private synchronized Cipher getCipher() {
        // Built lazily and then reused, and synchronized so concurrent callers share one instance.
        // It is used only for the non-JSON format.
        if (cipher == null) {
            cipher = createCipher(context, key);
        }
        return cipher;
    }

    /**
     * Sends the prepared report in background and notifies caller about result
     *
     * @param collector helper object turning prepared report into UTF-8 string
     * @param callback a block to receive result callback
     * @param <T> type of report's model
     * @return <code>true</code> if sending was started, <code>false</code> otherwise
     */
    <T extends BaseCollector> boolean upload(@NonNull T collector, @NonNull ResultCallback callback) {
        // Returns false instead of throwing when the task cannot be executed.
        boolean result = false;
        try {
            new UploadTask<>(collector, this, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            result = true;
        } catch (Throwable t) {
            // task could be not executed if some errors occur, but must not crash the host app
        }
        return result;
    }

    /**
     * Main logic of sending the report to the server.
     *
     * @param <T> type of the report model
     */
    @VisibleForTesting
    static class UploadTask<T extends BaseCollector> extends AsyncTask<Void, Void, Boolean> {
        private ReportUploader uploader;
        private T collector;
        private ResultCallback callback;
        /** flag to indicate which type of data format to use: json or legacy */
        private boolean useJson;
        /** looper of thread in which execution was requested */
        private Looper looper;

        UploadTask(@NonNull T collector, @NonNull ReportUploader uploader, @NonNull ResultCallback callback) {
            this.uploader = uploader;
            this.collector = collector;
            this.callback = callback;
            // Captured on the creating thread. It is null when that thread has no looper, and the
            // result then goes to the main thread.
            looper = Looper.myLooper();
        }

        /* factored out for testing */
        @VisibleForTesting
        String buildUrl(Context context, @NonNull String endpoint) {
            // Drops any query from the endpoint, cutting at "?noEnc=1" if present, else at the
            // first '?'. For example, "host/path?x=1" becomes "host/path", and then
            // "?platform=android&..." is appended.
            int noEncPos = endpoint.indexOf("?noEnc=1");
            useJson = noEncPos > -1;
            int qPos = endpoint.indexOf('?');
            int position = noEncPos > -1 ? noEncPos : qPos;
            if (position > -1) {
                endpoint = endpoint.substring(0, position);
            }
            // A builder holding only query parameters renders as "?a=b&c=d", so the suffix starts
            // with '?'.
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("platform", "android").
                    appendQueryParameter("osVersion", Build.VERSION.RELEASE).
                    appendQueryParameter("region", Locale.getDefault().getCountry()).
                    appendQueryParameter("sdkVersion", VerveAdSDK.sdkVersion());

            // The ad id is sent only when latEnabled is false. Any provider failure just omits it.
            String adId = null;
            try {
                AdIdInfoReader externalProvider = new AdIdInfoReader();
                AdIdInfo info = externalProvider.read(context);
                if (info != null && !info.latEnabled) {
                    adId = info.deviceId;
                }
            } catch (Throwable t) {
                // no external id provider available, do nothing
            }
            if (!DeviceUtils.isBlank(adId)) {
                builder.appendQueryParameter("ui", adId);
            }
            builder.appendQueryParameter("bundleID", context.getPackageName());
            if (!DeviceUtils.isBlank(uploader.key)) {
                builder.appendQueryParameter("partnerKeyword", uploader.key);
            }
            String appVersionStr = AppDetailsCollector.getAppVersionInfo(context);
            builder.appendQueryParameter("appVersion", appVersionStr);

            String suffix = builder.build().toString();
            return endpoint + suffix;
        }

        /**
         * Builds report and sends it to the created URL
         *
         * @param params empty
         * @return <code>true</code> if HTTP connection could be established, <code>false</code> otherwise
         */
        protected Boolean sendRequest(Void... params) {
            if (uploader == null) {
                return false;
            }
            HttpURLConnection connection = null;
            boolean result = true;
            OutputStream os = null;
            Writer w = null;
            try {
                SdkConfig config = SdkAccessor.loadDefaultConfig().getAnalyticsApplicationDetailsConfig();
                String endpoint = config.getEndpoint();
                String target = buildUrl(uploader.context, endpoint);

                ConnectionHelper.ConnectionParams cp = new ConnectionHelper.ConnectionParams();
                cp.cookiePolicy = ConnectionHelper.CookiePolicy.ACCEPT_ALL;
                cp.proxyFlag = 8;
                if (target.startsWith("https")) {
                    connection = ConnectionHelper.openSecurePost(target, cp);
                } else {
                    connection = ConnectionHelper.openPost(target, cp);
                }

                connection.setRequestProperty("Accept-Language", "en-us");
                connection.setRequestProperty("User-Agent", DeviceUtils.buildSdkUserAgent(uploader.context));
                // 0 selects the default chunk size, so the body length need not be known in
                // advance.
                connection.setChunkedStreamingMode(0);
                if (useJson) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                } else {
                    connection.setRequestProperty("Content-Type", "charset=UTF-8");
                }

                // The gzip stream must wrap the connection stream before anything is written.
                boolean gzip = config.getCompressionMode() == 1;
                if (gzip) {
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    os = new GZIPOutputStream(connection.getOutputStream());
                } else {
                    os = connection.getOutputStream();
                }

                // sending data
                w = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                if (useJson) {
                    w.write(collector.buildReport());
                } else {
                    // Legacy format: the report is encrypted with the partner-keyed cipher, then
                    // Base64-encoded without line breaks.
                    byte[] payload = uploader.getCipher().doFinal(collector.buildReport().getBytes("UTF-8"));
                    w.write(new String(Base64.encode(payload, Base64.NO_WRAP), "UTF-8"));
                }
                w.flush();
            } catch (Throwable e) {
                // the response code below decides the result
            } finally {
                // close data stream
                if (w != null) {
                    try {
                        // Closing the writer closes the wrapped stream too, which finishes the
                        // gzip trailer before the response is read.
                        w.close();
                    } catch (IOException e) {
                        // won't report
                    }
                }
                // close streaming output
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        // won't report
                    }
                }
            }
            if (connection != null) {
                try {
                    // Reading the response code completes the request. Only failure here or a
                    // missing connection makes the result false.
                    connection.getResponseCode();
                } catch (Throwable t) {
                    result = false;
                }
                connection.disconnect();
            } else {
                result = false;
            }

            return result;
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            notifyResult(success);
        }

        protected void notifyResult(final Boolean success) {
            if (callback != null) {
                // Falls back to the main looper when the starting thread had none.
                if (looper == null) {
                    looper = Looper.getMainLooper();
                }
                Handler handler = new Handler(looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is cleared after the first delivery, so it runs at most
                        // once.
                        if (callback != null) {
                            callback.onResult(success);
                            callback = null;
                        }
                    }
                });
            }
            // Drops the uploader once finished, so a later sendRequest on this task returns false.
            uploader = null;
        }
    }
}
