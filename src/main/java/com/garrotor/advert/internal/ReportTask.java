package com.garrotor.advert.internal;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a plain-text report to a URL in the background; the result is the HTTP status, or -1 when
 * the report could not be sent.
 */
public class ReportTask extends AsyncTask<Void, Void, Integer> {

    public interface ReportCallback {
        void onReportFinished();
    }

    private final String url;
    private final String report;
    private final ReportCallback callback;

    public ReportTask(String url, String report, ReportCallback callback) {
        this.url = url;
        this.report = report;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(report.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return connection.getResponseCode();
        } catch (Exception e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onReportFinished();
        }
    }
}
