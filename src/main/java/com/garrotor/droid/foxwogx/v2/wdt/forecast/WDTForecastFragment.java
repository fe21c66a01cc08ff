/*
 * Shows a weather forecast screen for either the configured location or a custom location link,
 * and rebuilds it whenever the config manager reports new data or an error. loadForecast and
 * onResumeHook ask the config manager to load and pass this fragment as the callback;
 * onDataChanged and onError then call setupViews, which inflates a new forecast view with a
 * location header, a current-conditions panel, a tab control and a child tab fragment. The
 * background image comes from an icon loader that the activity's loader manager holds under id 0.
 * The paused flag is set in onPauseHook and cleared in onResumeHook, and it blocks rebuilds and
 * tab switches while the screen is not resumed. Large screens show both current-conditions panels
 * and a separate radar map, while small screens show one panel that toggles on tap.
 */
package com.garrotor.droid.foxwogx.v2.wdt.forecast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.wdt.WDTTabControl;
import com.garrotor.droid.foxwogx.v2.wdt.activities.WDTForecastLocationActivity;
import com.garrotor.droid.foxwogx.v2.wdt.model.CurrentConditions;
import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.ForecastLocation;
import com.garrotor.droid.foxwogx.v2.wdt.util.TemperatureFormatter;
import com.garrotor.droid.foxwogx.v2.wdt.util.WeatherIconLoader;
import com.garrotor.droid.foxwogx.v2.weather.WeatherActivity;
import com.garrotor.droid.foxwogx.v2.weather.WeatherFragment;

/**
 * The same instance receives bitmaps from the icon loader and collapse changes from RadarFragment.
 */
public class WDTForecastFragment
    extends WeatherFragment implements LoaderManager.LoaderCallbacks<Bitmap>, RadarFragment.RadarCollapseListener {
  
  /**
   * Which current-conditions panel small screens show: PRIMARY holds temperature, feels-like and
   * sky text, and SECONDARY holds humidity, dew point, wind and pressure.
   */
  private enum CurrentLayoutType {
    PRIMARY,
    SECONDARY;
  }
  
  /**
   * Bundle keys written by onSaveInstanceStateHook and read back in createContentView.
   */
  private static final String SELECTED_TAB_KEY = "SAVED_STATE_SELECTED_TAB";
  private static final String VIEW_TYPE_KEY = "SAVED_STATE_VIEW_TYPE";
  /**
   * Query parameter of a custom location link that names the tab to open.
   */
  private static final String SELECT_PARAM = "select";
  /**
   * Bundle key that carries the icon resource id from buildForecastView to onCreateLoader.
   */
  private static final String ICON_KEY = "icon_key";
  
  private static final int DEFAULT_VALUE = 0;
  private static final String SEPARATOR = " ";
  
  private AppLogger logger;
  /**
   * Tab to open when the forecast view is next built; null or empty makes buildForecastView fall
   * back to the location's default tab.
   */
  private String selectedTab;
  /**
   * Location type read from the custom location link in onResumeHook; only the custom-location
   * click handler reads it.
   */
  private String locationType;

  /**
   * Units mode captured when the view is created; onResumeHook compares it with the current
   * preference to decide whether to rebuild.
   */
  private int temperatureUnit;
  private ImageView backgroundImage = null;
  private View scrollContainer;
  private LinearLayout forecastContainer;
  private TextView emptyView;
  /**
   * Root of the forecast view, replaced each time buildForecastView runs, so lookups through it
   * reach the newest view.
   */
  private View contentView;
  private RelativeLayout rootView = null;

  /**
   * Tab control of the latest forecast view; null until the first forecast is built.
   */
  private WDTTabControl tabControl;
  /**
   * Forecast last shown by setupViews, handed to the daily and hourly list fragments.
   */
  private Forecast forecastData;

  // STATE OF THE VIEW
  private CurrentLayoutType currentViewType = CurrentLayoutType.PRIMARY;

  private TabSelectionListener tabListener = new TabSelectionListener();

  /**
   * Set once in onCreateHook from the device screen size.
   */
  private boolean isLargeScreen = false;

  /**
   * Returns an empty string until a forecast view has been built.
   */
  public String getSelectedTab() {
    return (tabControl != null) ? tabControl.getSelectedTab() : "";
  }
  
  @Override
  public void setCustomLocation(String url) {
    customLocation = url;
  }
  
  /**
   * Selects tab represented by the input string.
   *
   * @param tabName one of following: radar, daily, hourly
   */
  public void selectTab(String tabName) {
    // Only stores the name; it takes effect the next time buildForecastView runs.
    resolveSelectedTab(tabName);
  }

  @Override
  public void onActivityCreatedHook(Bundle savedInstanceState) {
    super.onActivityCreatedHook(savedInstanceState);
    // The icon loader lives in the activity's loader manager under id 0, so destroying it here
    // makes getLoader(0) return null in buildForecastView, and initLoader then creates a new
    // loader with the current icon.
    getActivity().getSupportLoaderManager().destroyLoader(0);
  }

  @Override
  public void onSaveInstanceStateHook(Bundle savedState) {
    super.onSaveInstanceStateHook(savedState);
    if (tabControl != null) {
      savedState.putString(SELECTED_TAB_KEY, tabControl.getSelectedTab());
    }
    // Saved as an ordinal and restored by indexing values(), so reordering the enum constants
    // changes what saved states mean.
    savedState.putInt(VIEW_TYPE_KEY, currentViewType.ordinal());
  }

  @Override
  public void onVisibilityChanged(boolean connected) {
    if (connected) {
      // Reloads only when the config manager holds no forecast; an existing forecast is kept when
      // the connection returns.
      if (VerveApplication.getInstance().getConfigManager().getForecast() == null) {
        // Refresh data
        logger.log("WDTForecastFragment-onNetworkStatusChanged", "Network status changed - refresh data.");
        loadForecast(false);
      }
    }
  }

  @Override
  protected void loadForecast(boolean forceRefresh) {
    // Hides the content while loading; setupViews calls crossFadeViews(true) once a result
    // arrives.
    crossFadeViews(false);
    VerveApplication.getInstance().getConfigManager().loadForecast(forceRefresh, this, customLocation);
  }

  @Override
  public void onCreateHook(Bundle outState) {
    super.onCreateHook(outState);
    logger = VerveApplication.getInstance().getLogger();
    // Compared by ordinal, so every size declared at or after LARGE counts as large.
    isLargeScreen = VerveUtils.getScreenSize(getContext()).ordinal() >= VerveUtils.ScreenSize.LARGE.ordinal();
  }

  @Override
  public void onActivityResultNormal(int requestCode, int resultCode, Intent data) {
    super.onActivityResultNormal(requestCode, resultCode, data);
    // 1329 is the request code used when the header opens the location picker; a 1330 result
    // forces a fresh load so the newly picked location is shown.
    if ((requestCode == 1329) &&
        (resultCode == 1330)) {
      loadForecast(true);
    }
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    temperatureUnit = AppPreferences.getInstance().getWdtUnitsMode();

    // Step 1 - Inflate main view
    View view = inflater.inflate(R.layout.wdt_forecast_fragment, null);
    secondaryView = view.findViewById(R.id.contentContainer);
    scrollContainer = view.findViewById(R.id.contentScrollContainer);
    forecastContainer = (LinearLayout) view.findViewById(R.id.forecastContainer);
    emptyView = (TextView) view.findViewById(R.id.forecastEmpty);
    rootView = (RelativeLayout) view.findViewById(R.id.rootView);
    // Step 2 - Setup saved instance state
    
    // Fill previous state
    if (savedInstanceState != null) {
      // A saved tab passes through resolveSelectedTab, so an unknown saved value becomes the
      // location's default tab.
      if (savedInstanceState.containsKey(SELECTED_TAB_KEY)) {
        resolveSelectedTab(savedInstanceState.getString(SELECTED_TAB_KEY));
      }
      if (savedInstanceState.containsKey(VIEW_TYPE_KEY)) {
        this.currentViewType = CurrentLayoutType.values()[savedInstanceState.getInt(VIEW_TYPE_KEY)];
      }
    }
    // Return content view
    return view;
  }

  /**
   * Matches exact lowercase names only: "Radar", any other value, or an empty or null one yields
   * the configured location's default tab. Unlike normalizeTabName, it keeps "radar" on large
   * screens.
   */
  private void resolveSelectedTab(String selectValue) {
    if (!TextUtils.isEmpty(selectValue)) {
      switch (selectValue) {
        case "radar":
          selectedTab = "radar";
          break;
        case "daily":
          selectedTab = "daily";
          break;
        case "hourly":
          selectedTab = "hourly";
          break;
        default:
          selectedTab = VerveApplication.getInstance().getConfigManager().getWdtLocation().getDefaultTab();
          break;
      }
    } else {
      selectedTab = VerveApplication.getInstance().getConfigManager().getWdtLocation().getDefaultTab();
    }
  }

  @Override
  public void refreshContent() {
    // Do nothing
  }

  /**
   * Lowercases first, so "HOURLY" gives "hourly". A null name throws NullPointerException here,
   * which readSelectedTabFromUrl catches.
   */
  private String normalizeTabName(String tabName) {
    switch (tabName.toLowerCase()) {
      case "radar":
        // Large screens show the radar in its own map panel
        return isLargeScreen ? "daily" : "radar";
      case "daily":
        return "daily";
      case "hourly":
        return "hourly";
      // Unknown names get the same result as "radar": "daily" on large screens and "radar"
      // otherwise.
      default:
        logger.log("WDTForecastFragment-determinateSelectedTab",
          "Invalid value for \"select\" in WDT static link! Setting default.");
        return isLargeScreen ? "daily" : "radar";
    }
  }

  /**
   * Returns null when the link has no select parameter, which leaves selectedTab empty so
   * buildForecastView falls back to the default tab.
   */
  private String readSelectedTabFromUrl(String pseudoLocationUrl) {
    try {
      Uri uri = Uri.parse(VerveUtils.fromHtml(pseudoLocationUrl).toString());
      return normalizeTabName(uri.getQueryParameter(SELECT_PARAM));

    } catch (NullPointerException e) {
      logger.log("WDTForecastFragment-readSelectedTabForPseudoUrl",
        "Cannot parse \"select\" from WDT static link! Setting default.");
      return null;
    }
  }

  /**
   * Only the "lock" type needs extra attributes: a lock link must carry both latitude and
   * longitude, so dest=lock&latitude=1 without a longitude is invalid. Every other type passes,
   * including a missing or unknown dest.
   */
  private boolean isLocationValid(String pseudoLocationUrl) {

    // Check the location type and the attributes it requires
    String locationType = readLocationType(pseudoLocationUrl);
    if (locationType.equals("lock")) {
      // "lock" location type attributes
      if (Uri.parse(VerveUtils.fromHtml(pseudoLocationUrl).toString()).getQueryParameter("latitude") == null) {
        return false;
      }

      if (Uri.parse(VerveUtils.fromHtml(pseudoLocationUrl).toString()).getQueryParameter("longitude") == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Maps the dest parameter to "lock", "priority" or "current" regardless of case, so "LOCK" gives
   * "lock". A missing dest makes toLowerCase throw, which is caught; that case and any unknown
   * value both end as "current".
   */
  private String readLocationType(String pseudoLocationUrl) {
    String locationValue = "";
    try {
      Uri uri = Uri.parse(VerveUtils.fromHtml(pseudoLocationUrl).toString());
      locationValue = uri.getQueryParameter("dest").toLowerCase();

      switch(locationValue) {
        case "lock":
          return "lock";
        case "priority":
          return "priority";
        case "current":
          return "current";
        default:
          logger.log("WDTLocationTypeHandler-readLocationType",
                  "Invalid value for \"dest\" in WDT static link! Setting default.");
            break;
      }
    } catch (NullPointerException e) {
      logger.log("WDTLocationTypeHandler-readLocationType",
        "Cannot parse \"dest\" from WDT static link! Setting default.");
    }
    return "current";
  }

  @Override
  protected void setupViews() {

    // Cleared first so that repeated calls leave at most one forecast view in the container.
    forecastContainer.removeAllViews();
    
    // A custom location link reads its forecast separately from the configured location's
    // forecast.
    if(hasCustomLocation()) {
      forecastData = VerveApplication.getInstance().getConfigManager().getCustomForecast();
    } else {
      forecastData = VerveApplication.getInstance().getConfigManager().getForecast();
    }

    if(forecastData != null) {
      forecastContainer.addView(buildForecastView(forecastData));
      scrollContainer.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    } else {
      // With no forecast available, only the empty view is shown.
      scrollContainer.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }  
    
    // Any host that is not a NavigationActivity is cast to WeatherActivity, so only these two host
    // types are supported.
    if (getActivity() instanceof NavigationActivity) {
      ((NavigationActivity)getActivity()).updateTitle();
    } else {
      ((WeatherActivity)getActivity()).refreshWeatherProvider();
    }
    crossFadeViews(true);
    // Reapplies the inherited layoutMode as the top margin of rootView.
    applyLayoutMode(layoutMode);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Inflates a new forecast view on each call and wires the tab control, header,
   * current-conditions panel, background icon and child fragments to it, then returns it for
   * setupViews to add.
   */
  private View buildForecastView(Forecast locationForecast) {
    
    // Step 1 - Inflate forecast screen
    contentView =  LayoutInflater.from(getActivity())
      .inflate(R.layout.wdt_forecast, null);

    // Step 2 - Setup Tab control
    tabControl = (WDTTabControl) contentView.findViewById(R.id.wdtTabControl);
    
    // Covers a first build with no saved or linked tab, and a link whose select parameter could
    // not be read.
    if(TextUtils.isEmpty(selectedTab)){
      selectedTab = VerveApplication.getInstance().getConfigManager().getWdtLocation().getDefaultTab();
    }

    tabControl.setSelectedTab(selectedTab);
    tabControl.setEventListener(tabListener);

    // Step 3 - Add touch listener and set location name
    LinearLayout topRightLayout = (LinearLayout) contentView.findViewById(R.id.wdt_forecast_topRight);
    
    // For the configured location, the lock check reads the location's mode on each tap; for a
    // custom link, it uses the locationType read in onResumeHook.
    if(!hasCustomLocation()) {
      
      if(!isLocationValid(VerveApplication.getInstance().getConfigManager().getWdtLocation().getLocationUrl())) {
        Toast.makeText(getContext(), getString(R.string.wdt_toast_location_attributes_missing), Toast.LENGTH_SHORT).show();
      }
      
      topRightLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (VerveApplication.getInstance().getConfigManager().getWdtLocation().getMode().toLowerCase().equals("lock")) {
            Toast.makeText(getContext(), getString(R.string.wdt_toast_location_locked), Toast.LENGTH_LONG).show();
          } else {
            // The result for request 1329 arrives in onActivityResultNormal, which reloads when it
            // sees 1330.
            getActivity().startActivityForResult(WDTForecastLocationActivity.createIntent(getActivity(),
              WDTForecastLocationActivity.LocationSource.FROM_FORECAST, customLocation), 1329);
          }
        }
      });
    } else {
      topRightLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (locationType.toLowerCase().equals("lock")) {
            Toast.makeText(getContext(), getString(R.string.wdt_toast_location_locked), Toast.LENGTH_LONG).show();
          } else {
            getActivity().startActivityForResult(WDTForecastLocationActivity.createIntent(getActivity(),
              WDTForecastLocationActivity.LocationSource.FROM_FORECAST, customLocation), 1329);
          }
        }
      });
    }

    backgroundImage = (ImageView) contentView.findViewById(R.id.imageViewBackground);
    backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

    ForecastLocation location = locationForecast.getLocation();
    StringBuilder buffer = new StringBuilder();
    String currentSunrise = "";
    String currentSunset = "";
    // Stays zero when the location has no UTC offset.
    double locationOffset = 0;
    // -1 marks an unknown weather code when the icon code is missing or not numeric.
    int weatherCode = -1;

    // Build the location name and read its UTC offset
    if (location != null && !Forecast.isMissingString(location.getCity())) {
      
      buffer.append(location.getCity());
      // Add region and country data
      String region = location.getRegion();
      String country = location.getCountry();
      if (!Forecast.isMissingDouble(location.getUtcOffset())) {
        locationOffset = location.getUtcOffset();
      }

      // The region is appended only for US locations; otherwise the country is used. For example,
      // Denver with region CO and country US gives "Denver, CO", while Paris with country FR gives
      // "Paris, FR".
      if (!Forecast.isMissingString(region) && country.equals("US")) {
        buffer.append(", ");
        buffer.append(region);
      } else if (!Forecast.isMissingString(country)) {
        buffer.append(", ");
        buffer.append(country);
      }
    } else {
      // Without a city, the header asks the user to pick a location.
      buffer.append(getResources().getString(R.string.wdt_select_location));
    }
    
    TextView locationTV = (TextView) contentView.findViewById(R.id.wdt_forecast_tvLocation);
    locationTV.setText(buffer.toString());
    
    ImageView locationIcon = (ImageView) contentView.findViewById(R.id.wdt_forecast_ivLocation);
    locationIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

    // Figure out the weather code
    CurrentConditions currentConditions = locationForecast.getCurrent();
    if (currentConditions != null) {
      if (!Forecast.isMissingString(currentConditions.getIconCode())) {
        try {
          String strWeatherCode = currentConditions.getIconCode();
          weatherCode = Integer.parseInt(strWeatherCode);
        } catch (NumberFormatException nfe) {
          logger.log("WDTForecastFragment-createForecastScreen",
              "Cannot parse forecast icon code!");
        }
      }

      // Sunrise and sunset are used only as a pair; if either is missing, both stay empty when the
      // icon is chosen.
      if (!Forecast.isMissingString(currentConditions.getSunrise()) &&
          !Forecast.isMissingString(currentConditions.getSunset())) {
        currentSunrise = currentConditions.getSunrise();
        currentSunset = currentConditions.getSunset();
      }
      
      // Add current forecast view
      addCurrentForecast(currentConditions, weatherCode, currentViewType);
    }
    
    // Base on weather code add weather image
    int iconResId = VerveUtils.getWeatherIconResId(weatherCode, currentSunrise, currentSunset, locationOffset);
    Bundle bundle = new Bundle();
    bundle.putInt(ICON_KEY, iconResId);

    // Start image loading
    LoaderManager loaderManager = getActivity().getSupportLoaderManager();
    Loader<Bitmap> iconLoader = loaderManager.getLoader(0);
    // initLoader on an existing loader keeps that loader's original arguments, so a started loader
    // is restarted to pick up the new icon id.
    if (iconLoader != null && iconLoader.isStarted()) {
      loaderManager.restartLoader(0, bundle, this);
    } else {
      loaderManager.initLoader(0, bundle, this);
    }

    // Clears the image until onLoadFinished supplies the bitmap.
    if(backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
    }

    // Choose which tab to select
    showTab(tabControl.getSelectedTab());
    showMapFragment();

    return contentView;
  }
  
  /**
   * Rebuilds the panel inside currentForecastHolder. Large screens fill two holders with PRIMARY
   * and SECONDARY and ignore layout; small screens show only the given layout and toggle it on
   * tap.
   */
  private void addCurrentForecast(final CurrentConditions current, final int weatherCode, CurrentLayoutType layout) {
    
    // Step 1 - Find main holder
    FrameLayout layoutHolder = (FrameLayout) contentView.findViewById(R.id.currentForecastHolder);
    
    if(layoutHolder.getChildCount() > 0) {
      layoutHolder.removeAllViews();
    }
    
    if(isLargeScreen) {
      
      FrameLayout layoutHolderSecondary = (FrameLayout) contentView.findViewById(R.id.currentForecastHolderSecondary);
      
      if(layoutHolder.getChildCount() > 0) {
        layoutHolder.removeAllViews();
      }
      
      layoutHolder.addView(createCurrentView(CurrentLayoutType.PRIMARY, weatherCode, current));
      layoutHolderSecondary.addView(createCurrentView(CurrentLayoutType.SECONDARY, weatherCode, current));
      
    } else {
      
      // Step 2 - Add the view of the chosen type
      layoutHolder.addView(createCurrentView(layout, weatherCode, current));
      
      // Set on click listener
      layoutHolder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          
          // The toggled type is saved in onSaveInstanceStateHook, so the same panel comes back
          // after the fragment is recreated.
          if(currentViewType == CurrentLayoutType.PRIMARY) {
            currentViewType = CurrentLayoutType.SECONDARY;
          } else {
            currentViewType = CurrentLayoutType.PRIMARY;
          }
          
          // Rebuilds from the captured conditions and weather code, not from a newer forecast.
          addCurrentForecast(current, weatherCode, currentViewType);
        }
      });
    }
  }
  
  /**
   * In PRIMARY, missing values keep the text from the layout; in SECONDARY, each missing value
   * shows the no-data string.
   */
  private View createCurrentView(CurrentLayoutType layout, final int weatherCode, final CurrentConditions current) {
    View currentView = null;
    switch(layout) {
      case PRIMARY: {
        // Step 1 - Inflate layout and find components
        currentView = LayoutInflater.from(getContext()).inflate(R.layout.wdt_current_primary, null);
        TextView temperatureTV = (TextView) currentView.findViewById(R.id.wdt_forecast_tvTemperature);
        TextView skyTV = (TextView) currentView.findViewById(R.id.wdt_forecast_tvSky);
        TextView feelsLikeTV = (TextView) currentView.findViewById(R.id.wdt_forecast_tvFeelsLike);
        ImageView weatherIcon =  (ImageView) currentView.findViewById(R.id.wdt_forecast_ivNow);
        
        // Set current icon
        weatherIcon.setImageDrawable(VerveUtils.getWxCodeIcon(weatherCode, getActivity()));
        
        // Step 2 - Set text and stuff
        if (!Forecast.isMissingInt(current.getTemperature())) {
          temperatureTV.setText(TemperatureFormatter.format(getContext(), current.getTemperature(),
            temperatureUnit));
        }
        if (!Forecast.isMissingInt(current.getApparentTemp())) {
          // Produces the feels-like label, a space, and then the formatted apparent temperature.
          StringBuilder feelsBuffer = new StringBuilder(getResources().getString(R.string.wdt_feels_like));
          feelsBuffer.append(SEPARATOR);
          feelsBuffer.append(TemperatureFormatter.format(getContext(), current.getApparentTemp(), temperatureUnit));
          feelsLikeTV.setText(feelsBuffer.toString());
        }
        if (!Forecast.isMissingString(current.getWx())) {
          skyTV.setText(current.getWx());
        } 
        break;
      }
      case SECONDARY: {
        // Step 1 - Inflate layout and find components
        currentView = LayoutInflater.from(getContext()).inflate(R.layout.wdt_current_secondary, null);
        TextView humidityTV = (TextView) currentView.findViewById(R.id.textViewWDTHumidity);
        TextView dewPointTV = (TextView) currentView.findViewById(R.id.textViewWDTDew);
        TextView windTV = (TextView) currentView.findViewById(R.id.textViewWDTWind);
        TextView pressureTV = (TextView) currentView.findViewById(R.id.textViewWDTPressure);
        
        // Step 2 - Set text and stuff
        // Set live values (Humidity, Dew Point, Wind, Pressure)
        if (!Forecast.isMissingInt(current.getHumidity())) {
          // Humidity is the plain number followed by the percent string, so 65 becomes "65" plus
          // wdt_percent.
          humidityTV.setText(new StringBuilder(String.valueOf(current.getHumidity()))
              .append(getResources().getString(R.string.wdt_percent)).toString());
        } else {
          humidityTV.setText(getResources().getString(R.string.wdt_no_data));
        }
        if (!Forecast.isMissingInt(current.getDewPoint())) {
          dewPointTV.setText(TemperatureFormatter.format(getContext(), current.getDewPoint(),
              temperatureUnit));
        } else {
          dewPointTV.setText(getResources().getString(R.string.wdt_no_data));
        }

        // Wind needs both direction and speed: the direction is uppercased and followed by a space
        // and the formatted speed, so "nw" and 10 give "NW" and the speed text.
        if (!Forecast.isMissingString(current.getWindDir()) &&
            !Forecast.isMissingInt(current.getWindSpeed())) {
          StringBuilder windBuffer = new StringBuilder(current.getWindDir().toUpperCase());
          windBuffer.append(SEPARATOR).append(
              TemperatureFormatter.formatWindSpeed(getContext(), current.getWindSpeed(),
              temperatureUnit));
          windTV.setText(windBuffer.toString());
        } else {
          windTV.setText(getResources().getString(R.string.wdt_no_data));
        }
        if (!Forecast.isMissingDouble(current.getPressure())) {
          // Pressure is a double and goes through the same formatter with the stored units mode.
          pressureTV.setText(TemperatureFormatter.format(getContext(), current.getPressure(),
              temperatureUnit));
        } else {
          pressureTV.setText(getResources().getString(R.string.wdt_no_data));
        }
        break;
      }
    }
    return currentView;
  }

  @Override
  public void onDataChanged() {
    // Rebuilds only while the fragment is resumed and attached to a live activity, because
    // setupViews uses the activity.
    if (!paused && (getActivity() != null) && !getActivity().isFinishing()) {
      setupViews();
    }
  }

  @Override
  public void onError(Exception exception) {
    // Errors also rebuild, showing whatever forecast the config manager still holds or else the
    // empty view.
    if (!paused && (getActivity() != null) && !getActivity().isFinishing()) {
      setupViews();
    }  
  }

  @Override
  public void onDestroyHook() {
    super.onDestroyHook();
    if (tabControl != null) {
      tabControl.clearEventListener();
    }
  }

  @Override
  public void onPauseHook() {
    super.onPauseHook();
    // Blocks data callbacks and tab changes until onResumeHook clears it.
    paused = true;
  }

  @Override
  public void onResumeHook() {
    super.onResumeHook();

    paused = false;

    // Check units mode
    int unitsMode = AppPreferences.getInstance().getWdtUnitsMode();

    // If the units changed while the screen was away, it rebuilds so every value uses the new
    // mode.
    if (this.temperatureUnit != unitsMode) {
      this.temperatureUnit = unitsMode;
      setupViews();
    }
    
    if (!TextUtils.isEmpty(customLocation)) {
      
      crossFadeViews(false);
      
      // The tab and the location type are read from the link again on each resume, before the
      // forced reload.
      selectedTab = readSelectedTabFromUrl(customLocation);
      locationType = readLocationType(customLocation);
      
      // Check the location type and the attributes it requires
      if(!isLocationValid(customLocation)) {
        Toast.makeText(getContext(), getString(R.string.wdt_toast_location_attributes_missing), Toast.LENGTH_SHORT).show();
      }
      
      // A custom link always reloads with forceRefresh set to true.
      VerveApplication.getInstance().getConfigManager().loadForecast(true, this, customLocation);
    } else {
      // paused was cleared above, so this condition always holds and the forecast is
      // force-reloaded on every resume without a custom location.
      if ((VerveApplication.getInstance().getConfigManager().getForecast() == null) ||
        !paused ||
        (forecastContainer.getChildCount() == 0)) {
        
        loadForecast(true);
      }
    }

    DisplayBlock breakingNewsBlock = null;

    if (getActivity() instanceof NavigationActivity) {
      breakingNewsBlock = ((NavigationActivity) getActivity()).getBreakingNewsBlock();
    } else if (getActivity() instanceof WeatherActivity) {
      breakingNewsBlock = ((WeatherActivity) getActivity()).getFirstBreakingNewsBlock();
    }

    // Reports the configured location's static link on each resume, with the host's breaking news
    // block, or null for other hosts.
    VerveApplication.getInstance().getConfigManager().reportStaticLink(
      VerveApplication.getInstance().getConfigManager().getWdtLocation().getBlock(),
      null,
      VerveApplication.getInstance().getConfigManager().getWdtLocation().getLocationUrl(),
      breakingNewsBlock);
  }
  
  private class TabSelectionListener implements WDTTabControl.TabListener {

    @Override
    public void onTabChanged(String tab) {
      // Tab changes are ignored while the fragment is paused or its activity is finishing.
      if (!paused && !getActivity().isFinishing()) {
        showTab(tab);
      }     
    }
  }

  /**
   * Needs a built forecast view; before one exists, the call does nothing.
   */
  private void showTab(String tab) {
    if(forecastContainer != null && contentView != null) {
      
      if(!isLargeScreen) {
        // On small screens, restores the top views that a collapsed radar may have hidden.
        setTopViewsVisible(true);
      }
      
      FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
      fragmentTransaction.setCustomAnimations(R.anim.fullscreen_fade_in, R.anim.fullscreen_fade_out);
      Fragment fragment = createTabFragment(tab);
      // Replaces whatever fragment sits in layoutWDTContent, using a fade.
      fragmentTransaction.replace(R.id.layoutWDTContent, fragment);
      fragmentTransaction.commit();
    }
  }

  @Override
  public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
    // The icon id comes from the bundle built in buildForecastView.
    return new WeatherIconLoader(getContext(), args.getInt(ICON_KEY));
  }

  @Override
  public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
    // The bitmap goes to the background view of the latest forecast view.
    if(backgroundImage != null) {
      backgroundImage.setImageBitmap(data);
    }
  }

  @Override
  public void onLoaderReset(Loader<Bitmap> loader) {

  }
  
  /**
   * Large screens only: the radar sits in layoutWDTMap and receives the custom link as its data
   * url, which is why normalizeTabName maps radar to daily there.
   */
  private void showMapFragment() {
    
    if(isLargeScreen && (forecastContainer != null && contentView != null)) {
      FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
      fragmentTransaction.setCustomAnimations(R.anim.fullscreen_fade_in, R.anim.fullscreen_fade_out);
      RadarFragment fragment = new RadarFragment();
      fragment.setListener(this);
      fragment.setDataUrl(customLocation);
      fragmentTransaction.replace(R.id.layoutWDTMap, fragment);
      fragmentTransaction.commit();
    }
  }
  
  /**
   * Only "radar", "daily" and "hourly" produce a fragment; daily and hourly share the list
   * fragment, which receives the tab name and the current forecast.
   */
  private Fragment createTabFragment(String tabName) {
    Fragment tabFragment = null;
    switch(tabName) {
      case "radar":
        tabFragment = new RadarFragment();
        ((RadarFragment)tabFragment).setListener(this);
        break;
      case "daily":
      case "hourly":
        tabFragment = new WDTForecastListFragment();
        ((WDTForecastListFragment)tabFragment).setForecast(tabName, forecastData);
        break;
    }
    return tabFragment;
  }
  
  @Override
  protected void applyLayoutMode(int mode) {
    if(this.rootView != null) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
      params.setMargins(0, mode, 0, 0);
      rootView.setLayoutParams(params);
      rootView.requestLayout();
    }
  }

  @Override
  public void onCollapseChanged(boolean collapsed) {
    // A collapsed radar hides the top views, and an expanded one shows them again.
    setTopViewsVisible(!collapsed);
  }
  
  /**
   * Large screens toggle the top bar, the panel and the tab content together and leave the map
   * alone; small screens toggle only the current-conditions holder and the header's top-right
   * area.
   */
  private void setTopViewsVisible(boolean visible) {
    
    if (contentView == null) {
      logger.log("WDTForecastFragment-setTopViewsState", "Cannot set top views state - contentView is null!");
    }
    
    if(isLargeScreen) {
      if(visible) {
        contentView.findViewById(R.id.wdt_forecast_top).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.wdt_forecast_panel).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.layoutWDTContent).setVisibility(View.VISIBLE);
      } else {
        contentView.findViewById(R.id.wdt_forecast_top).setVisibility(View.GONE);
        contentView.findViewById(R.id.wdt_forecast_panel).setVisibility(View.GONE);
        contentView.findViewById(R.id.layoutWDTContent).setVisibility(View.GONE);
      }
    } else {
      if(visible) {
        contentView.findViewById(R.id.currentForecastHolder).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.wdt_forecast_topRight).setVisibility(View.VISIBLE);
      } else {
        contentView.findViewById(R.id.currentForecastHolder).setVisibility(View.GONE);
        contentView.findViewById(R.id.wdt_forecast_topRight).setVisibility(View.GONE);
      }
    }
  }
}
