package com.garrotor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.garrotor.advert.internal.MraidController;
import com.garrotor.advert.internal.MraidWebView;
import com.garrotor.advert.internal.action.DownloadController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * A raw banner is rendered into the ad's web view from the template with the MRAID and SDK scripts,
 * and the creative reaches the MRAID bridge through the JavaScript interface; its open(url) opens
 * a web address in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdViewMraidTest {

    @Test
    public void rawAdIsRenderedWithMraidBridge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView adView = new AdView(activity, "http://ads.example/");
        Ad ad = new Ad();
        ad.setUseRawResponse(true);
        ad.setRawResponse("<div id=\"creative\">Hello</div>");
        adView.renderAd(ad);

        MraidWebView webView = adView.getWebView();
        ShadowWebView shadow = Shadows.shadowOf(webView);
        for (int i = 0; i < 100 && shadow.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String html = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<div id=\"creative\">Hello</div>"));
        assertTrue("MRAID controller injected", html.contains("window.mraid = mraid"));
        assertTrue("SDK controller injected", html.contains("window.vrvsdk = vrvsdk"));

        MraidBridge bridge = (MraidBridge) shadow.getJavascriptInterface(MraidController.BRIDGE_NAME);
        assertNotNull(bridge);
        assertEquals("2.0", bridge.getVersion());
        assertEquals("inline", bridge.getPlacementType());

        // mraid.open with a web address, from an ad on screen, opens the browser.
        activity.setContentView(adView);
        bridge.open("http://ads.example/landing");
        android.content.Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(InternalBrowserActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void finishedDownloadOpensThePictureThroughAContentUri() {
        Application app = RuntimeEnvironment.getApplication();
        java.io.File picture = new java.io.File(app.getFilesDir(), "pic.jpg");
        new DownloadController(null, app, "http://ads.example/pic.jpg", null).onComplete(picture.getPath());
        String picked = "content://com.android.externalstorage.documents/tree/primary%3APictures/document/primary%3APictures%2Fpic.jpg";
        new DownloadController(null, app, "http://ads.example/pic.jpg", picked).onComplete(picked);

        java.util.List<String> opened = new java.util.ArrayList<>();
        for (android.app.Notification notification : Shadows.shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            opened.add(Shadows.shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        }
        assertTrue(String.valueOf(opened), opened.get(0).startsWith("content://com.garrotor.droid.core.verveadsdkfileprovider/"));
        assertEquals(picked, opened.get(1));
    }
}
