/*
 * Answers HTTP requests from files in a FileCache when the file for the hashed request URI is
 * fresh enough, wrapping the file in a 200 OK response.
 */
package si.garratia.inuit.android.cache;

import android.content.Context;

import java.io.File;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import si.garratia.inuit.android.text.KeyHasher;

public class HttpCache {
    private FileCache cache;

    private static HttpCache instance;

    public HttpCache(FileCache cache) {
        this.cache = cache;
    }

    /**
     * Creates the shared instance on first call, backed by a 10 MB cache in the app's cache
     * directory under "httpCache". Later calls ignore context.
     */
    public static HttpCache getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        File cacheDir = context.getCacheDir();
        FileCache cache = new FileCache(new File(cacheDir, "httpCache"), 10 * 1024 * 1024); // 10Mb
        instance = new HttpCache(cache);
        return instance;
    }

    public boolean isCached(String key, long validTime) {
        File file = cache.getFile(key);
        // Freshness is measured from the file's last-modified time: with validTime 60000, a file
        // modified at time t counts as cached until t plus 60000 milliseconds, inclusive.
        return file != null && file.exists() &&
            (file.lastModified() + validTime >= System.currentTimeMillis());
    }

    public BasicHttpResponse getCachedResponse(HttpRequestBase request, long validTime) {
        // The key is the hash of the full request URI, so each distinct query string gets its own
        // file.
        String key = KeyHasher.hash(request.getURI().toString());

        boolean isCached = isCached(key, validTime);

        if (isCached) {
            BasicStatusLine line = new BasicStatusLine(request.getProtocolVersion(), HttpStatus.SC_OK, "OK");
            BasicHttpResponse response = new BasicHttpResponse(line);

            File file = cache.getFile(key);
            response.setEntity(new FileEntity(file, "UTF-8"));
            return response;
        }

        // Returns null when the file is missing or stale, so the caller must fetch from the
        // network.
        return null;
    }

    public FileCache getCache() {
        return cache;
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
