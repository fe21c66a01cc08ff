package com.garrotor.advert.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.garrotor.advert.AdConfig;
import com.garrotor.advert.AdResponseListener;
import com.garrotor.advert.Category;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A VAST request follows a Wrapper to its InLine ad and ends with a playable video ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastFetchTaskTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    private void context(String path, final String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
    }

    @Test
    public void wrapperLeadsToPlayableAd() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        context("/vast", "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>X</AdSystem>"
                + "<VASTAdTagURI>" + base + "/inline</VASTAdTagURI>"
                + "<Impression>" + base + "/wimp</Impression></Wrapper></Ad></VAST>");
        context("/inline", "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdSystem>X</AdSystem>"
                + "<Impression>" + base + "/imp</Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"500\">"
                + base + "/v.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        server.start();

        AdConfig result = fetch(base + "/vast");
        assertNotNull(result);
        VideoAd ad = result.getVideoAd();
        assertNotNull(ad);
        assertEquals(0, result.getMode());
        assertEquals(base + "/v.mp4", ad.getMediaFile().getUrl());
    }

    @Test
    public void scalableFileWithZeroHeightStillPlays() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        context("/inline", "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdSystem>X</AdSystem>"
                + "<Impression>" + base + "/imp</Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"0\" bitrate=\"500\" scalable=\"true\">"
                + base + "/v.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        server.start();

        AdConfig result = fetch(base + "/inline");
        assertNotNull(result);
        assertEquals(0, result.getMode());
        assertEquals(base + "/v.mp4", result.getVideoAd().getMediaFile().getUrl());
    }

    /** Runs a VastFetchTask on the given VAST address, as the SDK does, and waits for its answer. */
    private static AdConfig fetch(String url) throws InterruptedException {
        VastFetchTask.Overrides overrides = new VastFetchTask.Overrides();
        overrides.url = url;
        final AdConfig[] result = new AdConfig[1];
        VastFetchTask task = new VastFetchTask(RuntimeEnvironment.getApplication(), overrides, new AdResponseListener() {
            @Override
            public void onAdResponse(AdConfig adConfig) {
                result[0] = adConfig;
            }
        });
        VideoAdRequest request = new VideoAdRequest();
        request.setPartnerKeyword("adsdkexample");
        request.setCategory(Category.NEWS_AND_INFORMATION);
        task.execute(request);
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }
}
