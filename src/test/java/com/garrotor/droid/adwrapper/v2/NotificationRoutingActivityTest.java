package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Deep links: a vervenews:// section link opens that block, a story link opens the story. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NotificationRoutingActivityTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void deepLinksRouteToBlockAndStory() throws Exception {
        SplashActivityTest.startToNavigation();
        assertEquals(NavigationActivity.class.getName(), route("vervenews://section/Sports").getComponent().getClassName());
        assertEquals(DetailsActivity.class.getName(), route("vervenews://story/1001").getComponent().getClassName());
    }

    private static Intent route(String link) throws InterruptedException {
        NotificationRoutingActivity routing = Robolectric.buildActivity(NotificationRoutingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        return SplashActivityTest.await(() -> shadowOf(routing).getNextStartedActivity());
    }
}
