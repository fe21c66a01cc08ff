package si.garratia.inuit.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import si.garratia.inuit.android.util.Response;
import si.garratia.inuit.android.util.ResponseBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    @Test
    public void downloadsOnceThenServesFromMemoryAndDisk() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicInteger downloads = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a.png", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/a.png";
            Context context = RuntimeEnvironment.getApplication();

            ImageView first = new ImageView(context);
            ImageLoader.load(first, url).load(false);
            awaitImage(first);
            assertEquals(1, downloads.get());

            // Memory cache: completes at once, without a worker.
            ImageView second = new ImageView(context);
            ImageRequest request = ImageLoader.load(second, url);
            request.load(false);
            assertTrue(second.getDrawable() instanceof BitmapDrawable);

            // Loading the completed request again for a new listener delivers again.
            Response<Bitmap>[] again = new Response[1];
            request.addListener(new ImageRequestAdapter() {
                @Override
                public void onLoaded(ImageRequest r, Response<Bitmap> response) {
                    again[0] = response;
                }
            }).load(false);
            assertNotNull(again[0]);

            // Disk cache: with memory cleared the file stored by the first download is decoded.
            ImageServiceManager.getInstance(context).getCache().clear();
            ImageView third = new ImageView(context);
            ImageLoader.load(third, url).load(false);
            awaitImage(third);
            assertEquals(1, downloads.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void trimMemoryEmptiesTheBitmapCache() {
        ImageServiceManager manager = ImageServiceManager.getInstance(RuntimeEnvironment.getApplication());
        String url = "https://images.example/trim.png";
        manager.getCache().put(url, new ResponseBuilder<Bitmap>(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)).build());

        manager.trimMemory();

        assertNull(manager.getCache().get(url));
    }

    private static void awaitImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }
}
