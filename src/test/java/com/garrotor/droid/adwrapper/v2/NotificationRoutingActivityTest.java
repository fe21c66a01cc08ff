package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveAdSdkLifecycleTest;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.stubs.AdvertConfigServer;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;

/**
 * Deep links: a vervenews:// section link opens that block, a story link opens the story; in admin
 * mode the diagnostics link points the ad SDK at a configuration server.
 */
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

    /** After the link, the endpoint's row in Settings fetches the ad SDK's config, which is stored. */
    @Test
    public void diagnosticsLinkPointsAdSdkAtConfigServer() throws Exception {
        VerveApplication app = VerveApplication.getInstance();
        SplashActivityTest.startToNavigation();
        // The SDK of the process's first Application is started again for this one.
        VerveAdSdkLifecycleTest.freshProcess();
        VerveAdSDK.initialize(app);
        SplashActivityTest.await(VerveAdSDK::instance);
        AdvertConfigServer server = new AdvertConfigServer().start();
        try {
            AppPreferences.getInstance().setUserMode(AppPreferences.UserMode.ADMIN);
            route("vervenews://diagnostics?adsdk_configuration_endpoint=" + server.url());
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            ViewGroup rows = settings.findViewById(R.id.settingsContainer);
            for (int i = 0; i < rows.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                rows.getChildAt(i).findViewsWithText(found, settings.getString(R.string.diagnostics_configuration_endpoint), View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    rows.getChildAt(i).performClick();
                }
            }
            assertNotNull("config not stored; server asked: " + server.requests(),
                    SplashActivityTest.await(() -> ConfigLoader2.hasCachedConfig(app) ? true : null));
        } finally {
            server.stop();
            AppPreferences.getInstance().setUserMode(AppPreferences.UserMode.NORMAL);
        }
    }

    private static Intent route(String link) throws InterruptedException {
        NotificationRoutingActivity routing = Robolectric.buildActivity(NotificationRoutingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        return SplashActivityTest.await(() -> shadowOf(routing).getNextStartedActivity());
    }
}
