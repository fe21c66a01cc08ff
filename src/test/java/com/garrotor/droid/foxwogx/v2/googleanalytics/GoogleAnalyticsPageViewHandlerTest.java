package com.garrotor.droid.foxwogx.v2.googleanalytics;

import static org.junit.Assert.assertTrue;

import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The two handlers config.properties names get the news list's page view from the hub: the
 * publisher's (ga_id of the stand-in's settings) and the app maker's (vga_id).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GoogleAnalyticsPageViewHandlerTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void newsListPageViewReachesBothTrackers() throws Exception {
        android.content.Intent next = SplashActivityTest.startToNavigation();
        VerveApplication.getInstance().getLogger().logInfo("Test", "ga-start");
        Robolectric.buildActivity(NavigationActivity.class, next).setup();
        String log = AppStateSupport.eventLog("ga-start", "[UA-00000-2] page view for ");
        assertTrue(log, log.contains("[UA-00000-1] page view for Top Stories"));
        assertTrue(log, log.contains("[UA-00000-2] page view for Top Stories"));
    }
}
