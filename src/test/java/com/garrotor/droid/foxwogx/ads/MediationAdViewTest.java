package com.garrotor.droid.foxwogx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrivia.ad.module.AdModule;
import com.belrivia.banner.BannerAdView;
import com.belrivia.internal.api.VerveContext;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.ads.common.DetailsScrollView;
import com.garrotor.droid.ads.common.MiddleAdWebView;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.flexibleui.listingads.AdUnitConfig;
import com.garrotor.droid.foxwogx.v2.middlead.MiddleAdHandler;
import com.garrotor.stubs.ContentServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServerStub;

/**
 * The ad_mediation_chain setting: the bottom banner walks Verve, DFP and AdX when none fills, and
 * shows Verve's banner once the Verve SDK's ad server stand-in fills; with "dfp, adx, verve" a
 * listing ad and the in-article ad fall through DFP and AdX (no fill from the Google stand-in) to
 * Verve's banner.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MediationAdViewTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    /** The ad views and their pages hear of ads on the main thread, whichever thread the SDK answers on. */
    private static String onMain(String event) {
        return Looper.myLooper() == Looper.getMainLooper() ? event : event + " off the main thread";
    }

    @Test
    public void bannerListingAndInlineAdsFallThroughTheChain() throws Exception {
        android.content.Intent next = SplashActivityTest.startToNavigation();
        UserPreferences prefs = VerveApplication.getInstance().getConfigManager().getUserPreferences();
        prefs.putString("ad_mediation_chain", "verve, dfp, adx");
        prefs.putString("gad_account", "/6499/example");
        AdServerStub server = new AdServerStub();
        JSONObject noFill = server.manifest();
        noFill.getJSONObject("demandsources").getJSONArray("demandsource").remove(1);
        new AdModule().attach(new VerveContext(noFill));
        try {
            NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
            MediationAdView banner = nav.findViewById(R.id.adview_bottom);
            assertEquals(Arrays.asList("verve", "dfp", "adx"), banner.adapterNames);
            DisplayBlock block = VerveApplication.getInstance().getConfigManager().findBlockById(10);
            SplashActivityTest.await(() -> banner.isLoading() ? null : "");
            banner.loadBannerAd(block, null, null);
            assertTrue(banner.isLoading());
            // No fill from any network: the chain runs out.
            assertNotNull(SplashActivityTest.await(() -> banner.isLoading() ? null : ""));
            assertEquals(0, banner.getChildCount());

            new AdModule().attach(new VerveContext(server.manifest()));
            banner.loadBannerAd(block, null, null);
            assertTrue(SplashActivityTest.await(() -> banner.getChildAt(0)) instanceof BannerAdView);

            prefs.putString("ad_mediation_chain", "dfp, adx, verve");
            List<String> calls = new CopyOnWriteArrayList<>();
            AdUnitConfig config = new AdUnitConfig();
            config.enabled = true;
            ListingMediationAdView listing = new ListingMediationAdView(nav, config);
            listing.setListAdListener(new ListingMediationAdView.ListAdListener() {
                @Override public void onAdLoaded() { calls.add(onMain("listing loaded")); }
                @Override public void onAdFailed() { calls.add("listing failed"); }
            });
            listing.loadBannerAd(block, null, true, true, null);
            assertTrue(SplashActivityTest.await(() -> listing.getChildCount() > 0 ? listing.getChildAt(0) : null) instanceof BannerAdView);

            // The in-article slot asks for its ad once the story page reports the slot's box and it is in view.
            MiddleAdWebView article = new MiddleAdWebView(nav);
            article.initBridge(100, 250);
            RelativeLayout page = new RelativeLayout(nav);
            article.initMiddleAd(nav, page, index -> article.getMiddleMraidAd().loadMiddleAd(block, null,
                    () -> calls.add(onMain("inline loaded")), () -> calls.add(onMain("inline shown")), null));
            page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 480, 800);
            DetailsScrollView scroll = new DetailsScrollView(nav);
            scroll.layout(0, 0, 480, 800);
            MiddleAdHandler handler = article.getMiddleAdHandler();
            handler.onSizeChanged(scroll, 480, 800, 0, 0);
            handler.onImageSizeKnown("{\"top\":300,\"bottom\":550,\"left\":0,\"right\":320}");
            MiddleMediationAdView inline = article.getMiddleMraidAd();
            assertTrue(SplashActivityTest.await(() -> inline.getChildAt(0)) instanceof BannerAdView);
            assertEquals(Arrays.asList("listing loaded", "inline shown", "inline loaded"), calls);
        } finally {
            server.stop();
        }
    }
}
