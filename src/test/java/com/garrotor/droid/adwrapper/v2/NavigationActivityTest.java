package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.garrotor.droid.adwrapper.v2.flexibleui.NewsListFragment;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.fragments.SideMenuFragment;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The main shell shows the side menu of blocks and, for the stand-in's root news block, the news
 * list.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NavigationActivityTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void showsMenuAndNewsList() throws Exception {
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class,
                SplashActivityTest.startToNavigation()).setup().get();
        Fragment content = SplashActivityTest.await(() ->
                navigation.getSupportFragmentManager().findFragmentById(R.id.news_placeholder));
        assertTrue(String.valueOf(content), content instanceof NewsListFragment);
        assertNotNull(navigation.getSupportFragmentManager().findFragmentById(R.id.menu_placeholder));
    }
}
