package com.garrotor.droid.foxwogx.v2.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentPage;
import com.garrotor.capi.ContentRequest;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.LocaleInfo;
import com.garrotor.capi.SessionListener;
import com.garrotor.droid.adwrapper.v2.DetailsActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.droid.foxwogx.v2.wdt.WDTHeaderListView;
import com.garrotor.droid.foxwogx.v2.wdt.WDTSearchView;
import com.garrotor.droid.foxwogx.v2.wdt.activities.WDTForecastLocationActivity;
import com.garrotor.droid.foxwogx.v2.wdt.forecast.WDTForecastFragment;
import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;
import com.garrotor.droid.foxwogx.v2.wdt.util.TemperatureFormatter;
import com.garrotor.stubs.ContentServer;
import com.garrotor.stubs.WeatherServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/** The toolbar badge shows the WDT forecast and opens the weather screen with its fragment. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WeatherActivityTest {
    static {
        ContentServer.start();
        try {
            WeatherServer.start(new File("stubs/data/weather"));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void badgeOpensTheProvidersScreen() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        SplashActivityTest.await(hub::getForecast);
        DisplayBlock block = hub.findBlockById(10);
        AtomicReference<List<ContentItem>> items = new AtomicReference<>();
        hub.requestContent(new ContentRequest(block, 21, 0), new SessionListener() {
            @Override public void onSuccess(ContentPage page) { items.set(page.getItems()); }
            @Override public void onFailure(ContentError error) { }
        });
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, DetailsActivity.createIntent(
                block, SplashActivityTest.await(items::get), 0, RuntimeEnvironment.getApplication())).setup().get();

        WeatherIconView badge = details.findViewById(R.id.weatherIcon);
        // The badge shows the manager's current forecast (the splash may still be reloading it).
        assertNotNull(SplashActivityTest.await(() -> {
            badge.refreshDisplay();
            return badge.getWeatherTemperature().getText().toString().equals(TemperatureFormatter.format(details,
                    hub.getForecast().getCurrent().getTemperature(), AppPreferences.getInstance().getWdtTemperatureUnit())) ? true : null;
        }));
        badge.performClick();
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();

        assertTrue(weather.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof WDTForecastFragment);
        TextView location = SplashActivityTest.<TextView>await(() -> weather.findViewById(R.id.wdt_forecast_tvLocation));
        assertTrue(location.getText().toString().startsWith(hub.getForecast().getLocation().getCity()));
        // The breaking news bar shows the breaking block's story.
        assertNotNull(SplashActivityTest.await(() -> weather.findViewById(R.id.recyclerViewBreakingNews).getVisibility() == View.VISIBLE ? true : null));
    }

    @Before
    public void locationPromptShownRecently() {
        // The weather screens ask for the location settings (Play services) at most once a while.
        AppPreferences.getInstance().setLocationDialogLastShown(System.currentTimeMillis());
    }

    /** The device's geocoder, which knows Miami, by name and by coordinates. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return "Miami".startsWith(name) ? miami() : Collections.emptyList();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return Math.abs(latitude - 25.77) < 0.2 && Math.abs(longitude + 80.19) < 0.2 ? miami() : Collections.emptyList();
        }

        private static List<Address> miami() {
            Address miami = new Address(Locale.US);
            miami.setLocality("Miami");
            miami.setCountryCode("US");
            miami.setAddressLine(0, "Miami, FL 33101, USA");
            miami.setLatitude(25.77);
            miami.setLongitude(-80.19);
            return Collections.singletonList(miami);
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void wdtTabsAndAddedLocation() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        SplashActivityTest.await(hub::getForecast);
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class,
                WeatherActivity.createIntent(WeatherIconView.ProviderType.PROVIDER_WDT, null, RuntimeEnvironment.getApplication())).setup().get();
        SplashActivityTest.<View>await(() -> weather.findViewById(R.id.radioButtonDaily)).performClick();
        RecyclerView days = SplashActivityTest.await(() -> {
            WDTHeaderListView list = weather.findViewById(R.id.wdtHeaderListView);
            return list == null ? null : (RecyclerView) list.findViewById(R.id.recyclerView);
        });
        assertEquals(hub.getForecast().getDailyCount(), days.getAdapter().getItemCount());
        // Each day row is named (its summary date is read as the server sends it).
        TextView dayName = SplashActivityTest.await(() -> days.getChildCount() > 0 ? days.getChildAt(0).findViewById(R.id.textViewWDTPlaceTime) : null);
        assertTrue(dayName.getText().length() > 0);

        // The location row opens the location manager; its add row the search, whose pick is fetched and selected.
        weather.findViewById(R.id.wdt_forecast_topRight).performClick();
        WDTForecastLocationActivity locations = Robolectric.buildActivity(WDTForecastLocationActivity.class,
                shadowOf(weather).getNextStartedActivityForResult().intent).setup().get();
        View addRow = SplashActivityTest.await(() -> {
            RecyclerView rows = locations.findViewById(R.id.recyclerViewLocationsList);
            return rows == null || rows.getChildCount() == 0 ? null : rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.frontPart);
        });
        addRow.performClick();
        WDTSearchView search = SplashActivityTest.await(() -> locations.findViewById(R.id.searchViewLocations));
        search.setText("Mia");
        ListView suggestions = locations.findViewById(R.id.listViewAutoCompleteLocationsList);
        assertNotNull(SplashActivityTest.await(() -> suggestions.getAdapter().getCount() > 0 ? true : null));
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotNull(SplashActivityTest.await(() -> {
            Forecast f = hub.getForecast();
            return f != null && "Miami".equals(f.getLocation().getCity()) ? f : null;
        }));
        assertEquals("Miami", AppPreferences.getInstance().getSelectedLocation().getName());
    }

    /** The hourly tab lists every hour, with each day after the first (the pinned header) as a row of its own. */
    @Test
    public void wdtHourlyTabListsEveryHour() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();
        Forecast forecast = SplashActivityTest.await(hub::getForecast);
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class,
                WeatherActivity.createIntent(WeatherIconView.ProviderType.PROVIDER_WDT, null, RuntimeEnvironment.getApplication())).setup().get();
        SplashActivityTest.<View>await(() -> weather.findViewById(R.id.radioButtonHourly)).performClick();
        RecyclerView rows = SplashActivityTest.await(() -> {
            WDTHeaderListView list = weather.findViewById(R.id.wdtHeaderListView);
            RecyclerView r = list == null ? null : list.findViewById(R.id.recyclerView);
            return r != null && r.getAdapter().getItemCount() > forecast.getDailyCount() ? r : null;
        });
        assertEquals(forecast.getHourlyCount() + forecast.getDailyCount() - 1, rows.getAdapter().getItemCount());
    }

    /** A search that matches no place empties the suggestions an earlier search left. */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void wdtLocationSearchDropsOldSuggestions() throws Exception {
        SplashActivityTest.startToNavigation();
        WDTForecastLocationActivity locations = Robolectric.buildActivity(WDTForecastLocationActivity.class,
                WDTForecastLocationActivity.createIntent(RuntimeEnvironment.getApplication(),
                        WDTForecastLocationActivity.LocationSource.FROM_FORECAST, null)).setup().get();
        SplashActivityTest.<View>await(() -> {
            RecyclerView rows = locations.findViewById(R.id.recyclerViewLocationsList);
            return rows == null || rows.getChildCount() == 0 ? null : rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.frontPart);
        }).performClick();
        WDTSearchView search = SplashActivityTest.await(() -> locations.findViewById(R.id.searchViewLocations));
        ListView suggestions = locations.findViewById(R.id.listViewAutoCompleteLocationsList);
        search.setText("Mia");
        assertNotNull(SplashActivityTest.await(() -> suggestions.getAdapter().getCount() > 0 ? true : null));
        search.setText("Mix");
        assertNotNull(SplashActivityTest.await(() -> suggestions.getAdapter().getCount() == 0 ? true : null));
    }

    /** The AccuWeather forecast pager spans the screen's width less its margins. */
    @Test
    public void accuForecastPagerSpansTheScreen() throws Exception {
        VerveApplication.getInstance().getConfigManager().clearHierarchy();
        AppStateSupport.registered(new LocaleInfo("es-US", "Espanol (US)", 2, null));
        try {
            WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class,
                    WeatherActivity.createIntent(WeatherIconView.ProviderType.PROVIDER_ACCU, null, RuntimeEnvironment.getApplication())).setup().get();
            assertNotNull(SplashActivityTest.await(() -> cityShown(weather, R.id.textCityName, "Miami")));
            View pager = weather.findViewById(R.id.forecastPager);
            assertEquals(weather.getResources().getDisplayMetrics().widthPixels - 2 * VerveUtils.dpToPx(9, weather),
                    pager.getLayoutParams().width);
        } finally {
            VerveApplication.getInstance().getConfigManager().clearHierarchy();
            AppStateSupport.registered();
        }
    }

    @Test
    public void wsiScreenOpenedAgainShowsItsForecast() throws Exception {
        VerveApplication.getInstance().getConfigManager().clearHierarchy();
        AppStateSupport.registered(new LocaleInfo("es-US", "Espanol (US)", 2, null));
        try {
            // The second time the forecast is already loaded.
            for (int i = 0; i < 2; i++) {
                WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class,
                        WeatherActivity.createIntent(WeatherIconView.ProviderType.PROVIDER_WSI, null, RuntimeEnvironment.getApplication())).setup().get();
                assertNotNull(SplashActivityTest.await(() -> weather.findViewById(R.id.contentContainer).getVisibility() == View.VISIBLE ? true : null));
            }
        } finally {
            VerveApplication.getInstance().getConfigManager().clearHierarchy();
            AppStateSupport.registered();
        }
    }

    @Test
    public void accuScreenAndLocationSearch() throws Exception {
        String city = providerScreenAndSearch(WeatherIconView.ProviderType.PROVIDER_ACCU, R.id.textCityName, R.id.link_title);
        assertEquals("Chicago", city);
    }

    @Test
    public void wsiScreenAndLocationSearch() throws Exception {
        String city = providerScreenAndSearch(WeatherIconView.ProviderType.PROVIDER_WSI, R.id.wsi_forecast_tvLocation, R.id.wsi_forecast_tvLocation);
        assertTrue(city, city.startsWith("Chicago"));
    }

    /**
     * In the locale whose menu holds AccuWeather and WSI blocks (location Miami), opens the
     * provider's weather screen, then its location search from the view with linkId, searches
     * Chicago and hands the result back; returns the city the screen shows then.
     */
    private static String providerScreenAndSearch(int provider, int cityId, int linkId) throws Exception {
        // The edition changes as the settings change it: the hierarchy is dropped, then loaded anew.
        VerveApplication.getInstance().getConfigManager().clearHierarchy();
        AppStateSupport.registered(new LocaleInfo("es-US", "Espanol (US)", 2, null));
        try {
            WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class,
                    WeatherActivity.createIntent(provider, null, RuntimeEnvironment.getApplication())).setup().get();
            assertNotNull(SplashActivityTest.await(() -> cityShown(weather, cityId, "Miami")));
            ((View) weather.findViewById(linkId).getParent()).performClick();
            ShadowActivity.IntentForResult search = shadowOf(weather).getNextStartedActivityForResult();
            Activity picker = Robolectric.buildActivity(
                    Class.forName(search.intent.getComponent().getClassName()).asSubclass(Activity.class), search.intent).setup().get();
            EditText query = picker.findViewById(R.id.locationQuery);
            query.setText("Chicago");
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertNotNull(SplashActivityTest.await(() -> picker.isFinishing() ? true : null));
            shadowOf(weather).receiveResult(search.intent, shadowOf(picker).getResultCode(), null);
            return SplashActivityTest.await(() -> cityShown(weather, cityId, "Chicago"));
        } finally {
            VerveApplication.getInstance().getConfigManager().clearHierarchy();
            AppStateSupport.registered();
        }
    }

    private static String cityShown(Activity activity, int id, String city) {
        TextView view = activity.findViewById(id);
        return view != null && view.getText().toString().startsWith(city) ? view.getText().toString() : null;
    }
}
