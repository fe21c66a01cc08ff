package com.garrotor.advert;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.internal.ConnectionHelper;
import com.garrotor.advert.internal.DeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks the published release tags to tell whether the app is using the latest version of the SDK.
 * The check only runs for debuggable apps.
 */
class VersionChecker {

    /**
     *  Checks the latest released version of the library.
     */
    void checkVersion(@NonNull Context context) {

        // The check only runs for debuggable apps. Any failure while starting the task is
        // swallowed, so the version check can never break the host app.
        if (DeviceUtils.isDebuggable(context)) {
            try {
                VersionCheckTask task = new VersionCheckTask(context, this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Throwable t) {
                // ignored
            }
        }
    }

    /**
     * The context and checker are held weakly, so a slow request does not keep them alive. If the
     * checker is gone when the task runs, nothing is fetched.
     */
    private static class VersionCheckTask extends AsyncTask<Void, Void, String> {

        private final WeakReference<Context> contextRef;
        private final WeakReference<VersionChecker> checkerRef;

        VersionCheckTask(Context context, VersionChecker checker) {
            contextRef = new WeakReference<>(context);
            checkerRef = new WeakReference<>(checker);
        }

        @Override
        protected String doInBackground(Void... voids) {
            VersionChecker checker = checkerRef.get();
            if (checker == null) {
                return null;
            }

            String result = null;
            HttpURLConnection urlConnection = null;
            try {
                final String url = "https://api.github.com/repos/ExampleVendor/example-android-sdk/tags";
                urlConnection = ConnectionHelper.openSecureGet(url, new ConnectionHelper.ConnectionParams());
                int responseCode = urlConnection.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    String tagName = checker.parseTagName(urlConnection.getInputStream());
                    // Versions are compared part by part as integers, with missing parts counted
                    // as zero. For example, tag "v3.9.0" is parsed to "3.9.0", which is newer than
                    // the current "3.8.1", so the update message is chosen. A null or non-numeric
                    // tag throws here and is only logged below.
                    int cmp = compareVersions(VerveAdSDK.sdkVersion(), tagName);
                    // Equal versions leave the result null, so nothing is reported.
                    if (cmp < 0) {
                        result = String.format(
                                "Info: The version of the AdSDK you are using is not the latest. " +
                                "Please consider updating to %s to take advantage of the latest features and bug fixes.",
                                tagName);
                    } else if (cmp > 0) {
                        result = String.format(
                                "Info: The version of the AdSDK you are using is not a publicly released version. " +
                                "Please consider updating to %s for optimal functionality.",
                                tagName);
                    }
                }
            } catch (Exception e) {
                // Bad JSON, an empty tag list or a non-numeric tag all end here. They are logged
                // only while the context is still reachable.
                Context context = contextRef.get();
                if (context != null) {
                    AdLog.logError(context.getString(R.string.error_versionCheckerTask_exception, e.getMessage()));
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            reportResult(result);
        }

        protected void reportResult(String result) {
            Context context = contextRef.get();
            // Nothing is shown or logged when the context has been collected or the versions
            // matched.
            if (context != null && !TextUtils.isEmpty(result)) {
                try {
                    // The notification appears only at log level INFO while the app is in the
                    // foreground. Its failures are ignored so the info log below still runs.
                    if (VerveAdSDK.instance().getLogLevel() == Log.INFO && !BackgroundChecker.isInBackground()) {
                        DeviceUtils.showIntegrationNotification(context, result);
                    }
                } catch (Exception ignored) {
                }
                AdLog.logInfo(result);
            }
        }
    }

    /**
     * Reads the json tag list and returns the name of the first tag without its leading character.
     */
    @WorkerThread
    synchronized String parseTagName(InputStream inputStream) throws Exception {
        String tagName = null;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            String json = sb.toString();
            JSONArray jsonArray = new JSONArray(json);
            String rawTagName = (String) ((JSONObject) jsonArray.get(0)).get("name");
            if (!TextUtils.isEmpty(rawTagName)) {
                tagName = rawTagName.substring(1);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        return tagName;
    }

    private static int compareVersions(String current, String latest) {
        String[] a = current.split("\\.");
        String[] b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}
