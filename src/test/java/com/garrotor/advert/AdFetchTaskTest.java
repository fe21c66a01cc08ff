package com.garrotor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
 * A banner request is sent to the ad server with the partner keyword and category, and the served
 * ad XML becomes the Ad the view renders; an empty answer is "no ad".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdFetchTaskTest {

    private HttpServer server;
    private String lastQuery;

    private String serve(final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/ad";
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    private static AdRequest request() {
        AdRequest request = new AdRequest();
        request.setPartnerKeyword("adsdkexample");
        request.setCategory(Category.NEWS_AND_INFORMATION);
        return request;
    }

    private static Object[] fetch(String url) throws Exception {
        final Object[] result = new Object[1];
        AdFetchTask task = new AdFetchTask(url, null, new AdListener() {
            @Override public void onAdLoaded(AdResponse r) { result[0] = r; }
            @Override public void onAdError(AdError e) { result[0] = e; }
            @Override public void onNoAdReturned(AdResponse r) { result[0] = "none"; }
            @Override public void onAdPageFinished() { }
        }, RuntimeEnvironment.getApplication());
        task.execute(request());
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return result;
    }

    @Test
    public void servedAdIsParsed() throws Exception {
        String url = serve("<ads><ad><image_url>https://img.example/b.png</image_url>"
                + "<image_alt>Banner</image_alt><url>https://shop.example/</url></ad></ads>");
        Object result = fetch(url)[0];
        assertTrue(String.valueOf(result), result instanceof AdResponse);
        Ad ad = ((AdResponse) result).getAd();
        assertNotNull(ad);
        assertEquals("https://img.example/b.png", ad.getBannerImageUrl().toString());
        assertTrue(lastQuery.contains("b=adsdkexample"));
        assertTrue(lastQuery.contains("c=" + Category.NEWS_AND_INFORMATION.getId()));
    }

    @Test
    public void emptyAnswerIsNoAd() throws Exception {
        assertEquals("none", fetch(serve(""))[0]);
    }
}
