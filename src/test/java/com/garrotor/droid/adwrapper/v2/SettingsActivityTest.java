package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garrotor.capi.LocaleInfo;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.droid.foxwogx.v2.accuweather.AccuWeatherLocationActivity;
import com.garrotor.stubs.ContentServer;
import com.garrotor.stubs.WeatherServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

/** Settings rows (the AccuWeather place), the edition choice, About (legal row, long press toggles admin mode) and the Legal page. */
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

    /** In the edition with AccuWeather, the location row names the place picked in its search. */
    @Test
    public void accuLocationRowNamesPickedPlace() throws Exception {
        WeatherServer.start(new File("stubs/data/weather"));
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        hub.clearHierarchy();
        AppStateSupport.registered(new LocaleInfo("es-US", "Espanol (US)", 2, null));
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View row = SplashActivityTest.await(() -> settings.findViewById(R.id.settingsContainer)
                    .findViewWithTag(SettingsActivity.ClickType.ACCU_WEATHER_LOCATION));
            row.performClick();
            ShadowActivity.IntentForResult search = shadowOf(settings).getNextStartedActivityForResult();
            AccuWeatherLocationActivity picker = Robolectric.buildActivity(AccuWeatherLocationActivity.class, search.intent).setup().get();
            EditText query = picker.findViewById(R.id.locationQuery);
            query.setText("Denver");
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertNotNull(SplashActivityTest.await(() -> picker.isFinishing() ? true : null));
            shadowOf(settings).receiveResult(search.intent, shadowOf(picker).getResultCode(), null);
            // The screen refreshes the weather half a second after the result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TextView place = row.findViewById(R.id.textRight);
            assertNotNull(place.getText().toString(), SplashActivityTest.await(() -> place.getText().toString().equals("Denver, Colorado") ? true : null));
        } finally {
            hub.clearHierarchy();
            AppStateSupport.registered();
        }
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
