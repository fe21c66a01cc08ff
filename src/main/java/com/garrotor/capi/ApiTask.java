/*
 * Base class for background API tasks, holding the collaborators they share: HTTP client and
 * requester, context, app info, tracker, data store, preferences, handler and status listener.
 * These are set through setters before the task runs, and subclasses read them through the getters
 * while supplying call, onSuccess and onFailure. reportStatus forwards server status flags to the
 * listener, and openContentStream turns an HTTP response body into a readable stream, unwrapping
 * gzip when the response says so.
 */
package com.garrotor.capi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/**
 * For internal use
 */
abstract class ApiTask<T> implements TaskCallback<T> {
    protected HttpClient httpClient;
    protected Context context;
    protected AppInfo appInfo;
    protected Tracker api;
    private DataStore storyManager;
    private SharedPreferences preferences;
    private Handler handler;
    private StatusListener statusListener;
    private HttpRequester requester;

    @SuppressWarnings("SameParameterValue")
    public void setApi(Tracker api) {
        this.api = api;
    }

    /**
     * Package-private, so the requester can be set and read only inside this package.
     */
    HttpRequester getRequester() {
        return requester;
    }

    public Tracker getApi() {
        return api;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DataStore getStoryManager() {
        return storyManager;
    }

    protected Handler getHandler() {
        return handler;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressWarnings("SameParameterValue")
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @SuppressWarnings("SameParameterValue")
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setStoryManager(DataStore storyManager) {
        this.storyManager = storyManager;
    }

    void setRequester(HttpRequester requester) {
        this.requester = requester;
    }

    /**
     * Turns Logger debug output on only while a status listener is present, logs the flag, then
     * forwards it; with no listener nothing is forwarded.
     */
    protected void reportStatus(int flag) {
        Logger.setDebug(this.statusListener != null);
        Logger.log("reporting API status:" + flag);
        if (statusListener != null) {
            statusListener.onStatus(flag);
        }
    }

    @SuppressLint("DefaultLocale")
    protected InputStream openContentStream(HttpResponse response) throws IllegalStateException, IOException {
        // Only the first Content-Encoding header is checked.
        Header contentEncoding = response.getFirstHeader("Content-Encoding");
        Logger.log("Got response with content " + contentEncoding);

        InputStream in = response.getEntity().getContent();

        // Matching is case-insensitive and by substring, so "GZIP" is lowercased to "gzip" and
        // wrapped, while a missing header returns the raw entity stream. The GZIPInputStream
        // constructor reads the gzip header at once, so a body that is not gzip data fails here
        // with IOException.
        if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") >= 0) {
            return new GZIPInputStream(in);
        } else {
            return in;
        }
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    protected void setHandler(Handler handler) {
        this.handler = handler;
    }
}
