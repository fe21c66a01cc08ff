package si.garratia.inuit.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import si.garratia.inuit.android.text.KeyHasher;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpCacheTest {

    @Test
    public void answersFromCacheWhileFresh() throws Exception {
        HttpCache cache = HttpCache.getInstance(RuntimeEnvironment.getApplication());
        String uri = "https://news.example/feed.json";
        String key = KeyHasher.hash(uri);

        // A response body read through the cache-writing stream is stored under the hashed URI.
        CacheWritingStream stream = new CacheWritingStream(
                new ByteArrayInputStream("{\"items\":[]}".getBytes(StandardCharsets.UTF_8)), cache.getCache(), key);
        while (stream.read() >= 0) {
        }
        stream.commit();

        HttpGet request = new HttpGet(uri);
        assertEquals(200, cache.getCachedResponse(request, 60000).getStatusLine().getStatusCode());
        assertEquals("{\"items\":[]}", IoUtils.readString(IoUtils.openReader(cache.getCachedResponse(request, 60000))));

        File file = cache.getCache().getFile(key);
        assertTrue(file.setLastModified(System.currentTimeMillis() - 120000));
        assertNull(cache.getCachedResponse(request, 60000));
    }

    @Test
    public void committedEntriesCountTowardsTheSizeBound() throws Exception {
        FileCache cache = new FileCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "bounded"), 10);
        for (String key : new String[] {"first", "second"}) {
            CacheWritingStream stream = new CacheWritingStream(
                    new ByteArrayInputStream("123456".getBytes(StandardCharsets.UTF_8)), cache, key);
            while (stream.read() >= 0) {
            }
            stream.commit();
        }

        // Two 6-byte entries exceed the 10-byte bound, so the older one is evicted.
        assertFalse(cache.getFile("first").exists());
        assertEquals("123456", new String(Files.readAllBytes(cache.getFile("second").toPath()), StandardCharsets.UTF_8));
    }
}
