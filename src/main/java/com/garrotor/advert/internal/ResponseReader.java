package com.garrotor.advert.internal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * Sends a prepared request and tells its listener how the server answered.
 */
public class ResponseReader {

    public interface ResponseListener {
        /** The request could not be sent or no answer came. */
        void onRequestError(Exception e);

        /** The server failed (5xx or an unexpected status). */
        void onResponseFailure(URLConnection connection, Exception e);

        /** The server refused the request (4xx). */
        void onInvalidResponse(URLConnection connection, Exception e);

        /** A 2xx answer; its body is read by the listener. */
        void onResponse(URLConnection connection);
    }

    private final ResponseListener listener;
    private final HttpURLConnection connection;

    public ResponseReader(ResponseListener listener, HttpURLConnection connection) {
        this.listener = listener;
        this.connection = connection;
    }

    public void execute() {
        int code;
        try {
            code = connection.getResponseCode();
        } catch (IOException e) {
            listener.onRequestError(e);
            return;
        }
        if (code >= 200 && code < 300) {
            listener.onResponse(connection);
        } else if (code >= 400 && code < 500) {
            listener.onInvalidResponse(connection, new IOException("HTTP status " + code));
        } else {
            listener.onResponseFailure(connection, new IOException("HTTP status " + code));
        }
    }
}
