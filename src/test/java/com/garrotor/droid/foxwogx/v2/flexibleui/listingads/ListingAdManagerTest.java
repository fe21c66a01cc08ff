package com.garrotor.droid.foxwogx.v2.flexibleui.listingads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrivia.ad.module.AdModule;
import com.belrivia.banner.BannerAdView;
import com.belrivia.internal.api.VerveContext;
import com.garrotor.capi.ContentItem;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.flexibleui.NewsListFragment;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.fragments.BlockListFragment;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.util.List;

import adserver.AdServerStub;

/**
 * With the listing_ads setting the content stand-in's registration sends (start position 2, an ad
 * every 2 stories, rows of their own), the first block's news list holds an ad item before the 2nd
 * story and after every 2 more, and the first ad row shows the banner SDK's ad, whose manifest
 * comes from start.adserver.example.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ListingAdManagerTest {
    static {
        ContentServer.start();
    }

    @Test
    public void newsListGetsAdRowsAtStartAndInterval() throws Exception {
        AdServerStub server = new AdServerStub();
        ContentServer.handOn("/v4/manifest/", server::handle);
        // no manifest given to the SDK: it asks the ad server for one
        new AdModule().attach(new VerveContext(null));
        try {
            NavigationActivity nav = startNewsList();
            assertEquals("sAssAss", kinds(newsItems(nav)).substring(0, 7));

            RecyclerView list = nav.findViewById(R.id.recyclerView);
            assertNotNull(SplashActivityTest.await(() -> {
                View row = list.getLayoutManager().findViewByPosition(1);
                View ad = row == null ? null : row.findViewById(R.id.listAdView);
                return ad != null && ((ViewGroup) ad).getChildAt(0) instanceof BannerAdView ? ad : null;
            }));
        } finally {
            server.stop();
        }
    }

    @Test
    public void newsListLaidOutAgainKeepsOneAdRowPerSlot() throws Exception {
        NavigationActivity nav = startNewsList();
        List<ContentItem> items = newsItems(nav);
        String before = kinds(items);
        ((NewsListFragment) nav.getContentFragment()).updateItems(ListingAdManager.stripAdItems(items), false);
        assertEquals(before, kinds(newsItems(nav)));
    }

    private static NavigationActivity startNewsList() throws InterruptedException {
        Intent next = SplashActivityTest.startToNavigation();
        return Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
    }

    /** The news list's items once more than 4 have shown. */
    @SuppressWarnings("unchecked")
    private static List<ContentItem> newsItems(NavigationActivity nav) throws Exception {
        Field field = BlockListFragment.class.getDeclaredField("items");
        field.setAccessible(true);
        return SplashActivityTest.await(() -> {
            List<ContentItem> list = nav.getContentFragment() instanceof NewsListFragment ? fieldValue(field, nav) : null;
            return list != null && list.size() > 4 ? list : null;
        });
    }

    /** One letter per item: A for an ad row, s for a story. */
    private static String kinds(List<ContentItem> items) {
        StringBuilder kinds = new StringBuilder();
        for (ContentItem item : items) {
            String title = item.getTitle();
            kinds.append(title != null && title.startsWith("ListingAdItem_300x250") ? 'A' : 's');
        }
        return kinds.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<ContentItem> fieldValue(Field field, NavigationActivity nav) {
        try {
            return (List<ContentItem>) field.get(nav.getContentFragment());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
