package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Settings rows, the edition choice, About (legal row, long press toggles admin mode) and the Legal page. */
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

    /** The other edition picked in Settings: the splash that follows loads that edition's menu. */
    @Test
    public void editionChangeLoadsTheNewEditionsMenu() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager manager = VerveApplication.getInstance().getConfigManager();
        String before = manager.getRootBlock().getChildren().get(0).getName();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowAlertDialog.reset();
        SplashActivityTest.await(() -> settings.findViewById(R.id.settingsContainer)
                .<View>findViewWithTag(SettingsActivity.ClickType.EDITION)).performClick();
        // The list of editions follows the progress dialog.
        AlertDialog editions = SplashActivityTest.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.getListView() != null ? dialog : null;
        });
        try {
            shadowOf(editions).clickOnItem(1 - editions.getListView().getCheckedItemPosition());
            editions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(SettingsActivity.RESULT_SETTINGS_CHANGED, shadowOf(settings).getResultCode());
            // NavigationActivity answers that result with the splash
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            SplashActivityTest.await(() -> shadowOf(splash).getNextStartedActivity());
            assertNotEquals(before, manager.getRootBlock().getChildren().get(0).getName());
        } finally {
            manager.clearHierarchy();
            AppStateSupport.registered();
        }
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
