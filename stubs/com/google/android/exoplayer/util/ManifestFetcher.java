// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; loads a manifest once over HTTP and parses it.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ManifestFetcher<T> {

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String manifestUri;
    private final UriDataSource uriDataSource;
    private final UriLoadable.Parser<T> parser;
    private volatile long manifestLoadCompleteTimestamp;

    public ManifestFetcher(String manifestUri, UriDataSource uriDataSource, UriLoadable.Parser<T> parser) {
        this.manifestUri = manifestUri;
        this.uriDataSource = uriDataSource;
        this.parser = parser;
    }

    public long getManifestLoadCompleteTimestamp() {
        return manifestLoadCompleteTimestamp;
    }

    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(callbackLooper);
        new Thread("ManifestFetcher") {
            @Override
            public void run() {
                try {
                    final T manifest = load();
                    manifestLoadCompleteTimestamp = SystemClock.elapsedRealtime();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifest(manifest);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(e);
                        }
                    });
                }
            }
        }.start();
    }

    private T load() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(manifestUri).openConnection();
        if (uriDataSource != null && uriDataSource.getUserAgent() != null) {
            connection.setRequestProperty("User-Agent", uriDataSource.getUserAgent());
        }
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("Response code: " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                return parser.parse(connection.getURL().toString(), in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
