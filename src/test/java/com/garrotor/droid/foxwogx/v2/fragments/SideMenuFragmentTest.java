package com.garrotor.droid.foxwogx.v2.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.core.R;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The side menu lists the root block's children; picking one opens it in the content area. */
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
        List<DisplayBlock> blocks = navigation.getMenuActiveBlock().getChildren();
        assertEquals(blocks.size(), list.getAdapter().getCount());

        int sports = 0;
        while (!"Sports".equals(blocks.get(sports).getName())) {
            sports++;
        }
        list.performItemClick(null, sports, sports);
        assertEquals("Sports", navigation.getSelectedBlock().getName());
        assertEquals("Sports", ((TextView) navigation.findViewById(R.id.textLeft)).getText().toString());
    }
}
