package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotor.advert.FullscreenAdActivity;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveAdSdkLifecycleTest;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.stubs.AdvertAdServer;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/**
 * Jobs of the navigation shell after the app's start: inter-app links, the EU cookie banner, the
 * search bar and the interstitial on block opening.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NavigationJobsTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    private static NavigationActivity startNavigation() throws Exception {
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class,
                SplashActivityTest.startToNavigation()).setup().get();
        assertNotNull(SplashActivityTest.await(() ->
                navigation.getSupportFragmentManager().findFragmentById(R.id.news_placeholder)));
        return navigation;
    }

    /**
     * A link on another host goes back to the caller; one on the same host opens its story, cached
     * or not.
     */
    @Test
    public void interAppLinkOpensStoryOrHandsBack() throws Exception {
        NavigationActivity navigation = startNavigation();
        String current = "https://www.news.example/2026/storm";
        String[] handed = new String[1];
        new InterAppLinkHandler(current, "https://other.example/page", navigation)
                .findArticle(url -> handed[0] = url);
        assertEquals("https://other.example/page", handed[0]);

        new InterAppLinkHandler(current, "https://www.news.example/2026/park", navigation)
                .findArticle(url -> handed[0] = url);
        Intent details = SplashActivityTest.await(() -> shadowOf(navigation).getNextStartedActivity());
        assertNotNull(details);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("https://other.example/page", handed[0]);

        // Outside a search, a story of a block not loaded yet is looked up on the server.
        VerveApplication.getInstance().getConfigManager().setSearchBlock(null);
        new InterAppLinkHandler(current, "https://www.news.example/2026/derby-video", navigation)
                .findArticle(url -> handed[0] = url);
        details = SplashActivityTest.await(() -> shadowOf(navigation).getNextStartedActivity());
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("https://other.example/page", handed[0]);
    }

    /** With root-path matching on, a link that no lookup finds is handed back as tapped. */
    @Test
    public void unmatchedLinkIsHandedBackAsTapped() throws Exception {
        NavigationActivity navigation = startNavigation();
        UserPreferences prefs = VerveApplication.getInstance().getConfigManager().getUserPreferences();
        prefs.putString("app_linking_root_path_match", "true");
        try {
            String[] handed = new String[1];
            new InterAppLinkHandler("https://www.news.example/2026/storm", "https://www.news.example/2026/nowhere", navigation)
                    .findArticle(url -> handed[0] = url);
            assertEquals("https://www.news.example/2026/nowhere", SplashActivityTest.await(() -> handed[0]));
        } finally {
            prefs.putString("app_linking_root_path_match", null);
        }
    }

    /** The banner shows on first start; OK hides it, and the next start does not show it. */
    @Test
    public void cookieBannerStaysDismissed() throws Exception {
        NavigationActivity navigation = startNavigation();
        View banner = navigation.findViewById(R.id.cookie_consent_banner_infl);
        assertNotNull(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.findViewById(R.id.close_banner).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        NavigationActivity again = Robolectric.buildActivity(NavigationActivity.class,
                SplashActivityTest.startToNavigation()).setup().get();
        View second = again.findViewById(R.id.cookie_consent_banner_infl);
        assertTrue(second == null || second.getVisibility() == View.GONE);
    }

    /**
     * A query typed in the search bar lists the matching stories loaded from the stand-in; one
     * with no match shows the list's empty text.
     */
    @Test
    public void searchListsMatchingStories() throws Exception {
        NavigationActivity navigation = startNavigation();
        navigation.markSearchShown();
        ((EditText) navigation.findViewById(R.id.search_text)).setText("council");
        navigation.findViewById(R.id.button_go).performClick();
        List<ContentItem> found = SplashActivityTest.await(() -> {
            List<ContentItem> items = VerveApplication.getInstance().getConfigManager().getContentItems();
            return items != null && !items.isEmpty() ? items : null;
        });
        assertNotNull(found);
        assertEquals("City council approves new park", found.get(0).getTitle());

        ((EditText) navigation.findViewById(R.id.search_text)).setText("zzzqqq");
        navigation.findViewById(R.id.button_go).performClick();
        TextView empty = SplashActivityTest.await(() -> {
            TextView view = navigation.findViewById(R.id.listEmpty);
            return view != null && view.isShown() ? view : null;
        });
        assertEquals(navigation.getString(R.string.nothing_found), String.valueOf(empty.getText()));
    }

    /** At the stand-in's pace (every third block open), picking blocks in the side menu shows an interstitial. */
    @Test
    public void blockOpensShowInterstitial() throws Exception {
        // Registered first: registration sets the ad URL that is replaced below.
        SplashActivityTest.startToNavigation();
        // The SDK tracks the activities of the process's first Application: start it for this one,
        // as VerveApplication.onCreate does, so the app knows it is in the foreground.
        VerveAdSdkLifecycleTest.freshProcess();
        VerveAdSDK.initialize(VerveApplication.getInstance());
        SplashActivityTest.await(VerveAdSDK::instance);
        AdSdkBridge.addBackgroundListener(VerveApplication.getInstance(), 1000);
        ContentApiManager manager = VerveApplication.getInstance().getConfigManager();
        AdvertAdServer server = new AdvertAdServer().start();
        String adUrl = manager.getAdApi().getBaseAdUrl();
        try {
            manager.getAdApi().setBaseAdUrl(server.url() + "?b=adsdkexample");
            // No request of an earlier test is still pending, and no block has been counted yet.
            manager.loadInterstitialSettings();
            manager.resetInterstitialCounters();
            AppPreferences.getInstance().setInterstitialLast(0);
            NavigationActivity navigation = startNavigation();
            ListView menu = SplashActivityTest.await(() -> navigation.findViewById(R.id.side_menu_list));
            for (int block = 1; block <= 3; block++) {
                menu.performItemClick(null, block, block);
            }
            Intent ad = SplashActivityTest.await(() -> {
                Intent next = shadowOf(navigation).getNextStartedActivity();
                return next != null && FullscreenAdActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            });
            assertNotNull("no interstitial; ad server asked: " + server.requests(), ad);
        } finally {
            server.stop();
            manager.getAdApi().setBaseAdUrl(adUrl);
        }
    }
}
