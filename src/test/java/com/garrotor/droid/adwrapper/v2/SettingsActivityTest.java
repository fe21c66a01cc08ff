package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Settings rows, About (legal row, long press toggles admin mode) and the Legal page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsActivityTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void settingsShowsRows() throws Exception {
        SplashActivityTest.startToNavigation();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup rows = SplashActivityTest.await(() -> {
            ViewGroup c = settings.findViewById(R.id.settingsContainer);
            return c.getChildCount() > 3 ? c : null;
        });
        assertTrue(rows != null);
    }

    @Test
    public void aboutLongPressTogglesAdminAndOpensLegal() throws Exception {
        SplashActivityTest.startToNavigation();
        SettingsAboutActivity about = Robolectric.buildActivity(SettingsAboutActivity.class).setup().get();
        ViewGroup rows = SplashActivityTest.await(() -> {
            ViewGroup c = about.findViewById(R.id.settingsContainer);
            return c.getChildCount() > 0 ? c : null;
        });
        boolean admin = AppPreferences.getInstance().isAdminMode();
        rows.getChildAt(rows.getChildCount() - 1).performLongClick();
        assertNotEquals(admin, AppPreferences.getInstance().isAdminMode());

        rows.getChildAt(3).performClick();
        assertEquals(LegalActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void legalShowsDocumentWithCopyright() throws Exception {
        SplashActivityTest.startToNavigation();
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class).setup().get();
        WebView web = legal.findViewById(R.id.webViewLegal);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(legal.getString(R.string.app_copyright)));
    }
}
