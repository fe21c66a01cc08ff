/*
 * HTTP calls the tasks use: send a prepared POST, or GET a URI with or without a timeout value;
 * SignedHttpClient implements it.
 */
package com.garrotor.capi;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public interface HttpRequester {
    HttpResponse post(HttpPost post) throws IOException;

    HttpResponse get(String uri) throws IOException;

    HttpResponse getWithTimeout(String uri, int timeout) throws IOException;
}
