package com.belrivia.ad;

import static com.belrivia.TestAds.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.belrivia.TestAds;
import com.belrivia.ad.module.AdModule;
import com.belrivia.ad.pojos.Ad;
import com.belrivia.callback.AdEventCallback;
import com.belrivia.internal.api.VerveContext;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {

    @Test
    public void fallsThroughTheWaterfallAndKeepsTheAdPerZone() throws Exception {
        AdServerStub server = new AdServerStub();
        new AdModule().attach(new VerveContext(server.manifest()));
        List<String> calls = new CopyOnWriteArrayList<>();
        AdManager manager = AdManager.getInstance();
        manager.setInterstitialListener(TestAds.recorder(AdEventCallback.class, calls));
        Context context = RuntimeEnvironment.getApplication();

        manager.loadAd("app-2", context, "mid", AdType.INTERSTITIAL, AdSize.FULLSCREEN);
        await(() -> calls.size() == 1);
        manager.loadAd("app-2", context, "mid", AdType.INTERSTITIAL, AdSize.FULLSCREEN);
        await(() -> calls.size() == 2);

        assertEquals(List.of("onAdReady mid", "onAdReady mid"), calls);
        assertEquals(List.of("/demand/empty?zone=mid", "/demand/json?zone=mid&size=&product=1"),
                server.requests().stream().filter(r -> r.startsWith("/demand/")).toList());
        Ad ad = manager.popAd("mid");
        assertTrue(ad.getHtml().contains("Example Brand"));
        assertEquals("Example Brand", ad.getCopy().getTitle());
        assertNull(manager.popAd("mid"));
        await(() -> server.requests().stream().anyMatch(r -> r.startsWith("/track?event=OnManifestLoaded&app=")));
        server.stop();
    }

    @Test
    public void asksForTheManifestSetBeforeTheFirstLoad() throws Exception {
        ContentServer.start();
        AdServerStub server = new AdServerStub();
        ContentServer.handOn("/v4/manifest/", server::handle);
        List<String> calls = new CopyOnWriteArrayList<>();
        AdManager manager = new AdManager();
        manager.setInterstitialListener(TestAds.recorder(AdEventCallback.class, calls));
        manager.setConfigUrl("app-3");

        manager.loadAd("app-2", RuntimeEnvironment.getApplication(), "mid", AdType.INTERSTITIAL, AdSize.FULLSCREEN);
        await(() -> calls.size() == 1);

        assertEquals(List.of("/v4/manifest/app-3"), server.requests().stream().filter(r -> r.startsWith("/v4/")).toList());
        server.stop();
    }
}
