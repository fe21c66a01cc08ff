package com.garrotor.advert.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The ad fetch tells a served ad, a refused request and a server failure apart by HTTP status.
 */
public class ResponseReaderTest {

    private static String outcome(final int status) throws Exception {
        final StringBuilder seen = new StringBuilder();
        HttpURLConnection connection = new HttpURLConnection(new URL("http://ads.example/ad")) {
            @Override public int getResponseCode() { return status; }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
            @Override public void connect() { }
        };
        new ResponseReader(new ResponseReader.ResponseListener() {
            @Override public void onRequestError(Exception e) { seen.append("error"); }
            @Override public void onResponseFailure(URLConnection c, Exception e) { seen.append("failure"); }
            @Override public void onInvalidResponse(URLConnection c, Exception e) { seen.append("invalid"); }
            @Override public void onResponse(URLConnection c) { seen.append("response"); }
        }, connection).execute();
        return seen.toString();
    }

    @Test
    public void statusDecidesTheCallback() throws Exception {
        assertEquals("response", outcome(200));
        assertEquals("invalid", outcome(404));
        assertEquals("failure", outcome(503));
    }
}
