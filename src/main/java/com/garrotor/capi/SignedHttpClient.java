/*
 * Sends GET and POST requests with a signature added to each URL, and tells the status listener
 * once when a server answers 403. sign builds a SHA-1 digest over the viewer id, method, URL
 * without query, secret and a fresh nonce, then adds the id, nonce and hex digest as query
 * parameters. post and getWithTimeout sign the URL first, execute it through the wrapped client,
 * then check the status code.
 */
package com.garrotor.capi;

import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

class SignedHttpClient implements HttpRequester {
    /**
     * Seeded with the current time in the constructor and incremented once per signature, so each
     * signed URL gets a new value; because the counter is atomic, concurrent calls to sign never
     * share one.
     */
    private AtomicLong nonce = new AtomicLong();
    private final String viewerId;
    private final String secret;
    private final HttpClient httpClient;
    private final StatusListener statusListener;
    /**
     * Static, so across all instances in the process only the first 403 sends the re-register
     * flag; compareAndSet lets exactly one thread win.
     */
    private static AtomicBoolean forbiddenReported = new AtomicBoolean(false);

    public SignedHttpClient(String viewerId, String secret, HttpClient httpClient, StatusListener statusListener) {
        this.viewerId = viewerId;
        this.secret = secret;
        this.httpClient = httpClient;
        this.statusListener = statusListener;
        nonce.set(System.currentTimeMillis());
    }

    @Override
    public HttpResponse post(HttpPost post) throws IOException {
        post.setURI(URI.create(sign(post.getURI().toString(), true)));
        Logger.log("POSTING " + post.getURI().toString());
        HttpResponse response = httpClient.execute(post);
        // compareAndSet runs only after a 403, so other statuses leave the flag unset.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN && forbiddenReported.compareAndSet(false, true)) {
            statusListener.onStatus(StatusListener.FLAG_REREGISTER);
        }
        return response;
    }

    @Override
    public HttpResponse get(String uri) throws IOException {
        // -1 means no retry wrapper is used.
        return getWithTimeout(uri, -1);
    }

    @Override
    public HttpResponse getWithTimeout(String uri, int timeout) throws IOException {
        HttpGet get;
        // A positive value is passed to RetryableGet as its retry count; zero or a negative value
        // uses a plain HttpGet.
        if (timeout > 0) {
            RetryableGet retryableGet = new RetryableGet(sign(uri, false));
            get = retryableGet;
            retryableGet.setRetryCount(timeout);
        } else {
            get = new HttpGet(sign(uri, false));
        }

        // Only GETs ask for gzip; ApiTask.openContentStream unwraps such replies.
        get.setHeader("Accept-Encoding", "gzip");
        Logger.log("GETing " + get.getURI().toString());
        HttpResponse response = httpClient.execute(get);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN && forbiddenReported.compareAndSet(false, true)) {
            statusListener.onStatus(StatusListener.FLAG_REREGISTER);
        }
        return response;
    }

    @SuppressWarnings("ConstantConditions")
    public String sign(String url, boolean isPost) {
        long nonceValue = nonce.incrementAndGet();
        int idx = url.indexOf('?');
        String stripped = url;

        // Only the part before the first ? is hashed; a ? at index 0 leaves the string whole.
        if (idx > 0) {
            stripped = url.substring(0, idx);
        }

        byte[] digestInBytes;
        Logger.log("Signing " + stripped);
        StringBuilder s = new StringBuilder();
        // For viewer id v, secret s and nonce 1001, a GET of "/feed?x=1" hashes the UTF-8 bytes of
        // "v:GET:/feed:s:1001".
        s.append(viewerId).append(isPost ? ":POST:" : ":GET:").append(stripped).append(':').append(secret).append(':').append(nonceValue);
        try {
            digestInBytes = MessageDigest.getInstance("SHA1").digest(s.toString().getBytes("UTF8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA1 support is required");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("UTF8 support is required");
        }

        // The parameters are added to the full original URL, keeping its query, so the result ends
        // with vid, vnonce and vdigest.
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendQueryParameter("vid", viewerId);
        uriBuilder.appendQueryParameter("vnonce", String.valueOf(nonceValue));
        uriBuilder.appendQueryParameter("vdigest", ApiUtils.toHex(digestInBytes));
        return uriBuilder.toString();
    }
}
