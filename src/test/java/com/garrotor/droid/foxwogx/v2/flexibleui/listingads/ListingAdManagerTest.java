package com.garrotor.droid.foxwogx.v2.flexibleui.listingads;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garrotor.capi.ContentItem;
import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.flexibleui.NewsListFragment;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.fragments.BlockListFragment;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.util.List;

/**
 * With the server's listing_ads setting (start position 2, an ad every 2 stories, rows of their
 * own), the first block's news list holds an ad item before the 2nd story and after every 2 more.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ListingAdManagerTest {
    static {
        ContentServer.start();
    }

    @Test
    public void newsListGetsAdRowsAtStartAndInterval() throws Exception {
        Intent next = SplashActivityTest.startToNavigation();
        ContentApiManager manager = VerveApplication.getInstance().getConfigManager();
        UserPreferences prefs = manager.getUserPreferences();
        prefs.putString("listing_ads", "{\"active\":true,\"break_flow\":true,\"ad_config\":[{\"ad_unit\":\"list\","
                + "\"startPosition\":2,\"interval\":2,\"enabled\":true,\"ad_size\":\"300x250\"}]}");
        manager.onRegistered();
        try {
            NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
            Field field = BlockListFragment.class.getDeclaredField("items");
            field.setAccessible(true);
            List<?> items = SplashActivityTest.await(() -> {
                List<?> list = nav.getContentFragment() instanceof NewsListFragment ? fieldValue(field, nav) : null;
                return list != null && list.size() > 4 ? list : null;
            });
            StringBuilder kinds = new StringBuilder();
            for (Object item : items) {
                String title = ((ContentItem) item).getTitle();
                kinds.append(title != null && title.startsWith("ListingAdItem_300x250") ? 'A' : 's');
            }
            assertEquals("sAssAss", kinds.substring(0, 7));
        } finally {
            prefs.putString("listing_ads", null);
            VerveApplication.getInstance().setFlexibleUiData(null);
        }
    }

    private static List<?> fieldValue(Field field, NavigationActivity nav) {
        try {
            return (List<?>) field.get(nav.getContentFragment());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
