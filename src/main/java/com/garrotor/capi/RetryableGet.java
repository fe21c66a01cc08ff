/*
 * An HTTP GET request that also carries a retry count, reported through Countable.count(); it
 * stays 0 until setRetryCount is called.
 */
package com.garrotor.capi;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

class RetryableGet extends HttpGet implements Countable {
    private int retryCount;

    public RetryableGet() {
    }

    public RetryableGet(String s) {
        super(s);
    }

    public RetryableGet(URI uri) {
        super(uri);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public int count() {
        return retryCount;
    }
}
