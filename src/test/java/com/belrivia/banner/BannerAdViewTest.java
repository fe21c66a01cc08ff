package com.belrivia.banner;

import static com.belrivia.TestAds.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrivia.R;
import com.belrivia.TestAds;
import com.belrivia.activities.webview.AdWebViewClient;
import com.belrivia.ad.AdSize;
import com.belrivia.ad.module.AdModule;
import com.belrivia.ad.pojos.Ad;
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
public class BannerAdViewTest {

    private final List<String> calls = new CopyOnWriteArrayList<>();

    private BannerAdView newBanner(Activity activity) {
        BannerAdView banner = new BannerAdView(activity, "app-1", AdSize.BANNER, TestAds.recorder(AdEventListener.class, calls));
        activity.setContentView(banner);
        return banner;
    }

    @Test
    public void showsTheCreativeThenExpandsAndCollapsesOnItsCommands() throws Exception {
        AdServerStub server = new AdServerStub();
        new AdModule().attach(new VerveContext(server.manifest()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = newBanner(activity);
        float density = activity.getResources().getDisplayMetrics().density;

        banner.loadAd("top");
        ViewGroup root = (ViewGroup) banner.getChildAt(0);
        WebView web = (WebView) root.getChildAt(0);
        // the listener hears onAdReady before the banner posts the creative to the main looper
        await(() -> calls.contains("onAdReady top") && shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Example Brand"));
        assertEquals(Math.round(50 * density), root.getLayoutParams().height);

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "bridge://expand=200&touch=true");
        assertEquals(Math.round(200 * density), root.getLayoutParams().height);
        client.shouldOverrideUrlLoading(web, "bridge://collapse");
        assertEquals(Math.round(50 * density), root.getLayoutParams().height);
        assertEquals("javascript:MBRIX.onWebViewCollapsed()", shadowOf(web).getLastLoadedUrl());
        server.stop();
    }

    @Test
    public void twoBannersAskingAtOnceEachShowTheirOwnAd() throws Exception {
        AdServerStub server = new AdServerStub();
        new AdModule().attach(new VerveContext(server.manifest()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> second = new CopyOnWriteArrayList<>();
        BannerAdView first = newBanner(activity);
        first.loadAd("top");
        // another banner is made and asks while the first one's request runs
        BannerAdView other = new BannerAdView(activity, "app-1", AdSize.BANNER, TestAds.recorder(AdEventListener.class, second));
        other.loadAd("top");
        WebView firstWeb = (WebView) ((ViewGroup) first.getChildAt(0)).getChildAt(0);
        WebView otherWeb = (WebView) ((ViewGroup) other.getChildAt(0)).getChildAt(0);
        await(() -> shadowOf(firstWeb).getLastLoadDataWithBaseURL() != null && shadowOf(otherWeb).getLastLoadDataWithBaseURL() != null);
        assertEquals(List.of("onAdReady top"), calls);
        assertEquals(List.of("onAdReady top"), second);
        server.stop();
    }

    @Test
    public void xmlConstructorLoadsTheAdOfItsAttributes() throws Exception {
        AdServerStub server = new AdServerStub();
        new AdModule().attach(new VerveContext(server.manifest()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.app_id, "app-6")
                .addAttribute(R.attr.vrv_ad_keyword, "side").addAttribute(R.attr.vrv_ad_size, "MEDIUM_RECTANGLE").build();

        BannerAdView banner = new BannerAdView(activity, attrs);
        WebView web = (WebView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);

        assertTrue(server.requests().contains("/demand/json?zone=side&size=300x250&product=3"));
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(250 * density), web.getLayoutParams().height);
        server.stop();
    }

    @Test
    public void markupIsLoadedInsteadOfTheWaterfall() throws Exception {
        AdServerStub server = new AdServerStub();
        new AdModule().attach(new VerveContext(server.manifest()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = newBanner(activity);

        banner.loadAdWithMarkup("inline", "{\"creative_tag\":\"" + server.url("/creative.html") + "\"}", "inspect-1");
        await(() -> calls.contains("onAdReady inline"));

        assertEquals(List.of("/creative.html"), server.requests().stream().filter(r -> !r.startsWith("/track")).toList());
        server.stop();
    }

    @Test
    public void expandPercentTakesThatShareOfTheScreenHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = newBanner(activity);

        new AdWebViewClient(new Ad(), banner).shouldOverrideUrlLoading(null, "bridge://expandPercent=50&touch=false");

        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screen / 2, banner.getChildAt(0).getLayoutParams().height);
    }
}
