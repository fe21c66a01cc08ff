package com.belrivia.fullscreen;

import static com.belrivia.TestAds.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrivia.TestAds;
import com.belrivia.activities.AdViewActivity;
import com.belrivia.activities.ClickOutActivity;
import com.belrivia.ad.module.AdModule;
import com.belrivia.callback.AdEventListener;
import com.belrivia.internal.api.VerveContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardedAdTest {

    @Test
    public void showsTheAdFullscreenAndRewardsOnClose() throws Exception {
        AdServerStub server = new AdServerStub();
        new AdModule().attach(new VerveContext(server.manifest()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new CopyOnWriteArrayList<>();
        RewardedAd rewarded = new RewardedAd(host, "app-3", TestAds.recorder(AdEventListener.class, calls));

        rewarded.showRewarded("bonus");
        await(() -> calls.contains("onAdReady bonus"));
        rewarded.loadRewarded("bonus", host);
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(AdViewActivity.class.getName(), shown.getComponent().getClassName());

        AdViewActivity screen = Robolectric.buildActivity(AdViewActivity.class, shown).setup().get();
        ViewGroup container = screen.findViewById(android.R.id.content);
        WebView web = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(1);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("bridge://reward"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "bridge://open?url=https://brand.example/&local=true");
        Intent clickOut = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClickOutActivity.class.getName(), clickOut.getComponent().getClassName());
        assertEquals("https://brand.example/", clickOut.getStringExtra("url"));
        assertEquals("Example Brand", clickOut.getStringExtra("title"));
        ClickOutActivity browser = Robolectric.buildActivity(ClickOutActivity.class, clickOut).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://brand.example/", shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(web, "bridge://reward");
        client.shouldOverrideUrlLoading(web, "bridge://close");
        await(() -> calls.contains("onAdClosed bonus"));
        assertEquals(List.of("onAdReady bonus", "onAdShown bonus", "onAdRewarded bonus", "onAdClosed bonus"), calls);
        assertTrue(screen.isFinishing());
        server.stop();
    }
}
