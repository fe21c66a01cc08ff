/*
 * Downloads images over HTTP and keeps them in a DiskCache, naming each file by the MD5 hash of
 * its URL plus ".jpg". getImagePath is the main path: it looks up the cached file, and on a miss
 * calls download with store set, which fetches the sized URL and passes the body to save; the file
 * is then looked up again. With store false, download instead returns the bytes read by readAll.
 */
package com.garrotor.capi;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class ImageLoader {
    private DiskCache cache;

    public ImageLoader(Context context, DiskCache cache) {
        this.cache = cache;
    }

    /**
     * Each of the 16 MD5 digest bytes is masked to 0..255 and appended as hex, then ".jpg" is
     * added, so the same URL always yields the same name for saving and lookup.
     */
    private String md5FileName(String uri) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("WTF? No MD5", e);
        }

        byte[] digest = md.digest(uri.getBytes());
        int len = digest.length;
        StringBuilder builder = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            builder.append(Integer.toHexString(0xFF & digest[i]));
        }
        builder.append(".jpg");
        return builder.toString();
    }

    /**
     * Hands the stream to the cache under the URL's file name; a null stream back from put gives
     * false, otherwise the returned stream is closed and true is returned.
     */
    public boolean save(String uri, InputStream in) throws IOException {
        String fileName = md5FileName(uri);
        in = cache.put(fileName, in);
        if (in == null) return false;
        in.close();
        return true;
    }

    /**
     * Returns null both when the body was stored and when the status was outside 2xx; only a 2xx
     * reply that is not stored yields bytes.
     */
    public byte[] download(String uriExt, int width, int height, boolean crop, ImageLoader target, boolean store) throws IOException, URISyntaxException {
        URI uri;
        // Adds ? before the first parameter and & before later ones. For example, "img?id=3" with
        // width 100, height 0 and crop true becomes "img?id=3&width=100&crop=true".
        String s = uriExt;
        if (width > 0) {
            s += uriExt.contains("?") ? "&" : "?";
            s += "width=" + width;
        }
        if (height > 0) {
            s += s.contains("?") ? "&" : "?";
            s += "height=" + height;
        }

        if (crop) {
            s += s.contains("?") ? "&" : "?";
            s += "crop=true";
        }
        uri = new URI(s);


        HttpGet get = new HttpGet(uri);
        HttpResponse resp = new DefaultHttpClient().execute(get);
        HttpEntity entity = resp.getEntity();
        byte[] res = null;
        try {

            final int statusCode = resp.getStatusLine().getStatusCode();
            // Accepts 200 through 299 only; any other status is logged and the body is dropped.
            if (statusCode < HttpURLConnection.HTTP_OK || statusCode >= HttpURLConnection.HTTP_OK + 100) {
                Logger.log("Image not loaded because the server returned status code:" + statusCode + ", url: " + uriExt);
            } else {
                Logger.log("Successfully dowloaded image from " + uriExt);
                if (store) {
                    // Saves under uriExt, the URL without size parameters, so the file name
                    // matches what getImagePath computes for that URL whatever size was asked for.
                    target.save(uriExt, entity.getContent());
                } else {
                    res = readAll(entity.getContent());
                }
            }
        } finally {
            // Runs even when saving or reading throws, releasing the response body.
            entity.consumeContent();
        }
        return res;
    }

    public byte[] readAll(InputStream source) {
        try {

            // Reads one byte at a time through a buffered wrapper into an 8192-byte buffer that
            // grows as needed. The source is not closed here, and an IOException is rethrown as
            // IllegalArgumentException.
            BufferedInputStream in = new BufferedInputStream(source, 8192);
            ByteArrayBuffer buffer = new ByteArrayBuffer(8192);
            int c;
            while ((c = in.read()) != -1) {
                buffer.append((byte) c);
            }
            return buffer.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException();
        }
    }

    public String getImagePath(String uri, int width, int height) throws IOException {
        String fileName = md5FileName(uri);

        File f = cache.getFile(fileName);
        // On a miss, any download failure yields null. The file is looked up again because a
        // non-2xx reply or a failed save leaves nothing on disk.
        if (!f.exists()) {
            try {
                download(uri, width, height, false, this, true);
            } catch (Exception e) {
                return null;
            }
            f = cache.getFile(fileName);
        }

        if (f.exists()) {
            return f.getAbsolutePath();
        }

        return null;
    }

    public boolean hasImage(String uri) {
        String fileName = md5FileName(uri);
        return cache.remove(fileName);

    }
}
