package si.garratia.inuit.android.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.garratia.inuit.android.util.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileServiceTest {

    @Test
    public void brokenDownloadResumesWithRange() throws Exception {
        byte[] body = "0123456789".getBytes(StandardCharsets.US_ASCII);
        List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/f.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            exchange.getResponseHeaders().add("ETag", "\"v1\"");
            try {
                if (range == null) {
                    // The connection breaks after four of the ten bytes.
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body, 0, 4);
                } else {
                    int from = Integer.parseInt(range.replaceAll("\\D", ""));
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-9/10");
                    exchange.sendResponseHeaders(206, body.length - from);
                    exchange.getResponseBody().write(body, from, body.length - from);
                }
                exchange.close();
            } catch (IOException ignored) {
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/f.bin";
            Context context = RuntimeEnvironment.getApplication();
            FileService service = FileService.getInstance(context);

            download(service, url, new ArrayList<>());
            List<String> events = new ArrayList<>();
            Response<File> result = download(service, url, events);
            assertEquals("[null, bytes=4-]", ranges.toString());
            assertEquals("[started, success]", events.toString());
            assertArrayEquals(body, Files.readAllBytes(result.getValue().toPath()));

            // Complete now ("bytes 4-9/10" against 10 bytes on disk): served from the store.
            assertEquals(result.getValue(), download(service, url, new ArrayList<>()).getValue());
            assertEquals(2, ranges.size());
        } finally {
            server.stop(0);
        }
    }

    private static Response<File> download(FileService service, String url, List<String> events) throws InterruptedException {
        Object owner = new Object();
        Response<File>[] result = new Response[1];
        boolean[] done = {false};
        FileRequest request = service.newRequest(owner, url).addListener(new FileRequestListener() {
            public void onProgress(FileRequest r) { }
            public void onError(FileRequest r, Throwable e) { events.add("error"); done[0] = true; }
            public void onSuccess(FileRequest r, Response<File> response) { events.add("success"); result[0] = response; done[0] = true; }
            public void onCancelled(FileRequest r) { events.add("cancelled"); done[0] = true; }
            public void onStarted(FileRequest r) { events.add("started"); }
        });
        request.isCacheable();
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(owner, request.getOwner());
        return result[0];
    }
}
