package com.garrotor.droid.foxwogx.v2.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.LocaleInfo;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/** In the edition whose menu holds a "usernews" block (es-US), picking it shows the block's submit-story form. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SubmitStoryFragmentTest {
    static {
        ContentServer.start();
    }

    @Test
    public void menuBlockShowsTheForm() throws Exception {
        Intent start = SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        hub.clearHierarchy();
        AppStateSupport.registered(new LocaleInfo("es-US", "Espanol (US)", 2, null));
        try {
            NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, start).setup().get();
            SideMenuFragment menu = (SideMenuFragment) navigation.getSupportFragmentManager().findFragmentById(R.id.menu_placeholder);
            ListView list = SplashActivityTest.await(() -> (ListView) menu.getView().findViewById(R.id.side_menu_list));
            List<DisplayBlock> blocks = navigation.getMenuActiveBlock().getChildren();
            int story = 0;
            while (!String.valueOf(blocks.get(story).getXmlUrl()).contains("usernews")) {
                story++;
            }
            list.performItemClick(null, story, story);

            SubmitStoryFragment form = SplashActivityTest.await(() -> navigation.getContentFragment() instanceof SubmitStoryFragment
                    && navigation.getContentFragment().getView() != null ? (SubmitStoryFragment) navigation.getContentFragment() : null);
            WebView web = (WebView) ((ViewGroup) form.getView().findViewById(R.id.webview_placeholder)).getChildAt(0);
            assertEquals(blocks.get(story).getXmlUrl(), SplashActivityTest.await(() -> shadowOf(web).getLastLoadedUrl()));
        } finally {
            hub.clearHierarchy();
            AppStateSupport.registered();
        }
    }
}
