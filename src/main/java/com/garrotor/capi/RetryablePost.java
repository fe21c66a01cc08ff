/*
 * An HTTP POST request that also carries a retry count, reported through Countable.count(); the
 * count stays 0 until setRetryCount changes it.
 */
package com.garrotor.capi;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;

public class RetryablePost extends HttpPost implements Countable {
    private int retryCount;

    public RetryablePost() {
    }


    public RetryablePost(String s) {
        super(s);
    }

    public RetryablePost(URI uri) {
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
