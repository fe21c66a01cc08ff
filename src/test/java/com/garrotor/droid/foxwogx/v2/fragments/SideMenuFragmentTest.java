package com.garrotor.droid.foxwogx.v2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.ads.common.VerveSlidingPanelLayout;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.core.R;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The side menu lists the root block's children; the start shows the content with the menu closed,
 * the hamburger opens the menu, and picking a block closes it and opens the block in the content area.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuFragmentTest {
    static {
        ContentServer.start();
    }

    @Test
    public void pickingABlockOpensIt() throws Exception {
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class,
                SplashActivityTest.startToNavigation()).setup().get();
        SideMenuFragment menu = (SideMenuFragment) navigation.getSupportFragmentManager().findFragmentById(R.id.menu_placeholder);
        ListView list = SplashActivityTest.await(() -> (ListView) menu.getView().findViewById(R.id.side_menu_list));
        VerveSlidingPanelLayout pane = navigation.getSlidingMenu().getSlidingPane();
        View content = navigation.findViewById(R.id.navigationRootView);
        assertFalse(navigation.getSlidingMenu().isMenuOpen());
        assertEquals(0, x(content));
        navigation.findViewById(R.id.hamburger_button_menu).performClick();
        settle(pane);
        assertTrue(navigation.getSlidingMenu().isMenuOpen());
        assertEquals(menu.getView().getWidth(), x(content));
        List<DisplayBlock> blocks = navigation.getMenuActiveBlock().getChildren();
        assertEquals(blocks.size(), list.getAdapter().getCount());

        int sports = 0;
        while (!"Sports".equals(blocks.get(sports).getName())) {
            sports++;
        }
        list.performItemClick(null, sports, sports);
        assertEquals("Sports", navigation.getSelectedBlock().getName());
        assertEquals("Sports", ((TextView) navigation.findViewById(R.id.textLeft)).getText().toString());
        settle(pane);
        assertFalse(navigation.getSlidingMenu().isMenuOpen());
        assertEquals(0, x(content));
    }

    private static int x(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /** Runs the pane's slide to its end, as the frames of a device would. */
    private static void settle(VerveSlidingPanelLayout pane) {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            pane.computeScroll();
        }
    }
}
