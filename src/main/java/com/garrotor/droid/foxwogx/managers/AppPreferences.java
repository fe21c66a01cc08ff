/*
 * Keeps the app's persisted settings in many named SharedPreferences files, one per feature area,
 * and exposes typed getters and setters over them through the shared instance returned by
 * getInstance(). Most reads and writes go through getPreferences, which maps
 * DEFAULT_PREFERENCES_FILE to the app's default preferences and any other name to a private file
 * of that name. Writes use apply(), so they show up at once in memory and reach disk later. Some
 * state lives only in memory: the static adminMode flag and the cached lastLocation.
 * applyWebDebugSetting recomputes adminMode from the stored user mode when the instance is
 * created, when the user mode changes and after everything is cleared. Lists such as seen breaking
 * news, preview parameters and preview sizes are stored either as a JSON string or as numbered
 * keys that are read until the first empty one.
 */
package com.garrotor.droid.foxwogx.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.garrotor.advert.AdSize;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.VerveApiSettings;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.pushnotifications.PushHandler;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.accuweather.CityLocation;
import com.garrotor.droid.foxwogx.v2.wdt.WDTUtils;
import com.garrotor.droid.foxwogx.v2.wdt.model.LocationItem;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {

	/**
	 * Holds an advertising id and a label for where it came from, as built by getAdvertisingInfo;
	 * both are set once in the constructor and have no setters.
	 */
	public static class AdvertisingInfo {
		private String advertisingId;
		private String source;

		public AdvertisingInfo(String advertisingId, String source) {
			this.advertisingId = advertisingId;
			this.source = source;
		}

		public String getSource() {
			return source;
		}

		public String getAdvertisingId() {
			return advertisingId;
		}
	}

	/**
	 * A fixed set of three font choices. VALUES is built when the class is first loaded and reads
	 * labels and web font sizes from app resources through VerveApplication.getInstance(), so the
	 * first use of FontSize depends on the application instance being available.
	 */
	public static class FontSize {
		public static final FontSize[] VALUES = new FontSize[] {
				new FontSize(0, VerveApplication.getInstance().getString(R.string.small),
						VerveApplication.getInstance().getResources().getInteger(R.integer.font_web_small)),
				new FontSize(1, VerveApplication.getInstance().getString(R.string.medium),
						VerveApplication.getInstance().getResources().getInteger(R.integer.font_web_medium)),
				new FontSize(2, VerveApplication.getInstance().getString(R.string.large),
						VerveApplication.getInstance().getResources().getInteger(R.integer.font_web_large)) };

		/**
		 * Matches the entry's position in VALUES: 0, 1 or 2.
		 */
		private int value;
		private String label;
		private int webFontSize;

		private FontSize(int value, String label, int webFontSize) {
			this.value = value;
			this.label = label;
			this.webFontSize = webFontSize;
		}

		/**
		 * Returns the labels in VALUES order, so index i of the result corresponds to VALUES[i]
		 * when a caller maps a chosen position back.
		 */
		public static String[] getLabels() {
			String[] result = new String[VALUES.length];

			for (int index = 0; index < VALUES.length; index++) {
				result[index] = VALUES[index].getLabel();
			}

			return result;
		}

		public String getLabel() {
			return label;
		}

		public int getValue() {
			return value;
		}

		public int getWebFontSize() {
			return webFontSize;
		}

		/**
		 * Returns the same number as getWebFontSize.
		 */
		public int getSizeValue() {
			return getWebFontSize();
		}

		/**
		 * Looks for an exact label match in VALUES order. A null or unknown label returns
		 * VALUES[0] instead of failing. Labels come from localized resources, so a label stored
		 * under another language does not match and also gives VALUES[0].
		 */
		public static FontSize fromLabel(String label) {
			for (FontSize size : VALUES) {
				if (size.getLabel().equals(label)) {
					return size;
				}
			}

			return VALUES[0];
		}
	}

	/**
	 * value is the token matched against configuration strings and label is the display name.
	 * setLayoutMode stores the ordinal, so reordering these constants changes what existing stored
	 * ints mean.
	 */
	public enum LayoutMode {
		THUMBNAILS("thumbnails", "Thumbnails and Titles"),
		PHOTO("photo", "Photo Centric"),
		CSS("css", "CSS");

		private String value;
		private String label;

		LayoutMode(String value, String label) {
			this.value = value;
			this.label = label;
		}

		/**
		 * Picks the first constant, in declaration order, whose value is a prefix of the input.
		 * For example "photo_grid" gives PHOTO and "css2" gives CSS. Null or unmatched input
		 * throws IllegalArgumentException, which getDefaultLayoutMode catches and replaces with a
		 * device default.
		 */
		public static LayoutMode fromValue(String value) {
			if (value == null) {
				throw new IllegalArgumentException();
			}

			for (LayoutMode id : LayoutMode.values()) {
				if (value.startsWith(id.getValue())) {
					return id;
				}
			}

			throw new IllegalArgumentException();
		}

		public String getValue() {
			return value;
		}

		public String getName() {
			return label;
		}

		/**
		 * Returns the display labels in declaration order, so a chosen index i lines up with
		 * values()[i] and with the ordinal that setLayoutMode stores.
		 */
		public static String[] getLabels() {
			List<String> list = new ArrayList<>();
			for (LayoutMode id : LayoutMode.values()) {
				list.add(id.getName());
			}
			return list.toArray(new String[list.size()]);
		}
	}

	public enum UserMode {
		NORMAL, ADMIN
	}

	/**
	 * Evaluates to "normal", the same lowercase form that setUserMode writes, so getUserMode
	 * parses the default the same way as a stored value.
	 */
	private static final String DEFAULT_USER_MODE = UserMode.NORMAL.toString().toLowerCase();
	/**
	 * Default for numbers that are stored as strings, so parsing an absent value gives 0 instead
	 * of throwing.
	 */
	private static final String DEFAULT_ZERO_STRING = "0";
	private static final boolean DEFAULT_FLAG = false;

	private static final String LOGIN_PREFERENCES_FILE = "LoginPreferences";
	private static final String LOGIN_PASSWORD_KEY = "login_password";
	private static final String LOGIN_TIME_KEY = "login_time";

	private static final String LOCATION_MODE_FILE = "LocationMode";
	private static final String LOCATION_MODE_KEY = "mode";
	private static final String LOC_ACCURACY_KEY = "locAccuracy";
	private static final String LOC_TIME_KEY = "locTime";
	private static final String LAT_KEY = "Lat";
	private static final String LONG_KEY = "Long";
	private static final String POSTAL_KEY = "postal";
	private static final String WSI_WEATHER_LOCATION_FALLBACK_KEY = "wsi_weather_location_fallback";

	private static final String ACCU_WEATHER_FILE = "AccuWeather";
	private static final String ACCU_ADMIN_AREA_KEY = "accu_admin_area";
	private static final String ACCU_CITY_NAME_KEY = "accu_city_name";
	private static final String ACCU_COUNTRY_CODE_KEY = "accu_country_code";
	private static final String ACCU_COUNTRY_KEY = "accu_country";
	private static final String ACCU_POSTAL_CODE_KEY = "accu_postal_code";
	private static final String ACCU_LOCATION_ID_KEY = "accu_location_id";
	private static final String ACCU_UNITS_MODE_KEY = "accu_units_mode";

	private static final String WSI_WEATHER_FILE = "WsiWeather";
	private static final String WSI_LOCATION_CITY_ID_KEY = "wsi_location_city_id";
	private static final String WSI_LOCATION_CITY_NAME_KEY = "wsi_location_city_name";
	private static final String WSI_LOCATION_STATE_KEY = "wsi_location_state";
	private static final String WSI_LOCATION_ZIP_CODE_KEY = "wsi_location_zip_code";
	private static final String WSI_LOCATION_COUNTRY_CODE_KEY = "wsi_location_country_code";
	private static final String WSI_LOCATION_STATE_ABBREVIATION_KEY = "wsi_location_state_abbreviation";
	private static final String WSI_LOCATION_DEF_KEY = "wsi_location_def";
	private static final String WSI_MAP_TRANSPARENCY_KEY = "wsi_map_transparency";
	private static final String WSI_MAP_SELECTED_LAYER_KEY = "wsi_map_selected_layer";
	private static final String WSI_LEGEND_SHOWN_KEY = "wsi_legend_shown";
	private static final String WSI_UNITS_MODE_KEY = "wsi_units_mode";

	private static final String WSI_TRAFFIC_FILE = "WsiTraffic";
	private static final String WSI_UNITS_MODE_TRAFFIC_KEY = "wsi_units_mode_traffic";
	private static final String WSI_TRAFFIC_INCIDENTS_KEY = "wsi_traffic_incidents";

	private static final String WDT_WEATHER_FILE = "WDTWeather";
	private static final String WDT_ADDED_LOCATIONS_KEY = "wdt_added_locations_key";
	private static final String WDT_SELECTED_LOCATION_KEY = "wdt_selected:locations_key";
	private static final String WDT_SELECTED_PSEUDO_LOCATION_KEY = "wdt_selected:locations_pseudo_key";
	private static final String WDT_MAP_BASE_LAYER_KEY = "wdt_map_base_layer";
	private static final String WDT_MAP_OVERLAY_KEY = "wdt_map_overlay";
	private static final String WDT_OVERLAY_TRANSPARENCY_KEY = "wdt_overlay_transparency";
	private static final String WDT_LEGEND_SHOW_KEY = "wdt_legend_show";
	private static final String WDT_MAP_GPS_KEY = "wdt_map_gps";
	private static final String WDT_UNITS_MODE_KEY = "wdt_units_mode";

	/**
	 * This file is separate from WDT_WEATHER_FILE. clearAllPreferences does not clear it; it only
	 * overwrites the added-locations key, so the selected locations and the default-location flag
	 * survive a full clear.
	 */
	private static final String WDT_LOCATIONS_FILE = "WDTWeather_locations";
	private static final String WDT_DEFAULT_LOCATION_ADDED_KEY = "wdt_default_location_added";

	private static final String RATE_APP_FILE = "RateApp";
	private static final String RATE_APP_INITIAL_DATE_KEY = "rate_app_initial_date";
	private static final String RATE_APP_REMIND_DATE_KEY = "rate_app_remind_date";
	private static final String RATE_APP_SESSION_KEY = "rate_app_session";
	private static final String RATE_APP_STATUS_KEY = "rate_app_status";
	private static final String RATE_APP_STATUS_SESSION_KEY = "rate_app_status_session";

	private static final String PUSH_NOTIFICATIONS_FILE = "PushNotificationsSettings";
	private static final String PUSH_SOUND_KEY = "PushNotificationsSettings.SOUND";
	private static final String PUSH_VIBRATION_KEY = "PushNotificationsSettings.Vibration";
	private static final String PUSH_FIRST_TIME_KEY = "PushNotificationsSettings.FirstTime";
	private static final String PUSH_ENABLED_KEY = "SettingsManager.PushNotificationsEnabled";
	/**
	 * Each per-tag key is this prefix plus the tag, for example
	 * "PushNotificationsTagPrefix_sports". removeStalePushTags finds tags by stripping this prefix
	 * from key names.
	 */
	private static final String PUSH_TAG_PREFIX = "PushNotificationsTagPrefix_";

	private static final String BREAKING_NEWS_FILE = "BreakingNews";
	private static final String BN_SEEN_ITEMS_KEY = "bn_seen_items";
	private static final String BN_RECENT_DATE_SEEN_KEY = "bn_recent_date_seen";

	private static final String DEFAULT_PREFERENCES_FILE = "DefaultPreferences";
	private static final String APP_DEFAULT_LOCALE_KEY = "app_default_locale";
	private static final String FLUSH_REPORTS_LAST_KEY = "flushreports_last";
	private static final String LOCATION_DIALOG_FILE = "LocationDialog";
	private static final String LOCATION_DIALOG_LAST_SHOWN_KEY = "location_dialog_last_shown";
	private static final String INTERSTITIAL_LAST_KEY = "interstitial_last";
	private static final String SPLASH_AD_LAST_KEY = "splashad_last";
	private static final String SAVED_NEWS_LAST_KEY = "savednews_last";
	private static final String SAVED_VIDEOS_LAST_KEY = "savedvideos_last";
	private static final String SAVED_PHOTOS_LAST_KEY = "savedphotos_last";
	private static final String VIDEOPLAYER_CC_ON_KEY = "videoplayer_cc_on";
	private static final String FONT_SIZE_KEY = "_fontsize";

	private static final String ADMIN_FILE = "Admin";
	private static final String ADMIN_DECRYPTED_CONFIG_KEY = "Admin_DecryptedConfig";
	private static final String USE_NATIVE_PLAYER_KEY = "UseNativePlayer";
	private static final String ADMIN_DIAGNOSTICS_EVENT_LOGGER_KEY = "Admin_DiagnosticsEventLogger";
	private static final String ADMIN_DIAGNOSTICS_ENDPOINT_KEY = "Admin_AdminDiagnosticsEndpoint";
	private static final String ADMIN_DIAGNOSTICS_FORCE_DELIVER_KEY = "Admin_DiagnosticsForceDeliver";
	private static final String ADMIN_SHOW_LOGGER_ON_DEEP_LINK_KEY = "Admin_ShowLoggerOnDeepLink";
	private static final String ADMIN_AD_LAT_KEY = "AdminAdLat";
	private static final String ADMIN_AD_LONG_KEY = "AdminAdLong";
	private static final String ADMIN_AD_TIME_KEY = "AdminAdTime";
	private static final String USER_MODE_KEY = "user_mode";

	private static final String QA_PREVIEW_FILE = "QAPreviewSettings";
	private static final String QA_PREVIEW_PARAMETERS_PREFIX = "qa_preview_parameters_";
	private static final String QA_PREVIEW_SIZES_PREFIX = "qa_preview_sizes_";
	private static final String QA_PREVIEW_SIZES_COUNT_PREFIX = "qa_preview_sizes_count_";
	private static final String QA_PREVIEW_ACTIVATED_KEY = "qa_preview_activated";
	private static final String QA_PREVIEW_SHOW_DEEP_LINK_KEY = "qa_preview_show_deep_link";
	private static final String CSS_DIAGNOSTICS_ACTIVATED_KEY = "css_diagnostics_activated";
	private static final String CSS_DIAGNOSTICS_URL_KEY = "css_diagnostics_url";
	private static final String CSS_DIAGNOSTICS_REFRESH_TIME_KEY = "css_diagnostics_refresh_time";
	private static final String CSS_AUTO_REFRESH_ENABLED_KEY = "css_auto_refresh_enabled";
	private static final String CSS_AUTO_REFRESH_RESTART_KEY = "css_auto_refresh_restart";
	private static final String CSS_DIAGNOSTICS_SHOW_DEEP_LINK_KEY = "css_diagnostics_show_deep_link";
	private static final String ADUNIT_DFP_IN_CHAIN_ENABLED_KEY = "adunit_dfp_in_chain_enabled";
	private static final String ADUNIT_ADX_IN_CHAIN_ENABLED_KEY = "adunit_adx_in_chain_enabled";
	private static final String ADUNIT_VERVE_IN_CHAIN_ENABLED_KEY = "adunit_verve_in_chain_enabled";

	private static final String AD_PREVIEW_PREFS_FILE = "AdPreviewSettings";
	private static final String AD_PREVIEW_PARAMETERS_PREFIX_KEY = "ad_preview_parameters_prefix";
	private static final String AD_PREVIEW_ACTIVATED_KEY = "ad_preview_activated";
	private static final String AD_PREVIEW_ENABLED_KEY = "ad_preview_enabled";
	private static final String AD_PREVIEW_SHOW_PARAMETERS_ON_DEEP_LINK_KEY = "ad_preview_show_parameters_on_deep_link";
	private static final String AD_PREVIEW_SHOW_SCREENSHOT_BUTTON_KEY = "ad_preview_show_screenshot_button";
	private static final String AD_PREVIEW_SCREENSHOT_BUTTON_X_KEY = "ad_preview_show_screenshot_button_x";
	private static final String AD_PREVIEW_SCREENSHOT_BUTTON_Y_KEY = "ad_preview_show_screenshot_button_y";
	private static final String AD_PREVIEW_ACTIVATION_START_TIME_KEY = "ad_preview_activation_start_time_ms";
	/**
	 * 600,000 ms. Ad preview activation lapses once its stored start time is older than this.
	 */
	private static final int AD_PREVIEW_TIMEOUT_MS = 10 * 60 * 1000; // 10 min

	/**
	 * Used as a preferences file name, not as a key: the auto-play flags live in a file of this
	 * name, and clearAllPreferences clears that file.
	 */
	private static final String AUTO_PLAY_CONFIG_KEY = "auto_play_config";
	private static final String AUTO_PLAY_ENABLED_KEY = "auto_play_enabled";
	private static final String AUTO_PLAY_SHOWN_KEY = "auto_play_shown";

	/**
	 * Created lazily by getInstance. lastLocation caches the last stored location so reads can
	 * skip disk. adminMode is static and derived from the stored user mode; it is never written
	 * directly.
	 */
	private static volatile AppPreferences instance;
	private volatile Location lastLocation;
	private static boolean adminMode;

	/**
	 * Public, but the rest of the class shares state through getInstance and the static adminMode
	 * flag.
	 */
	public AppPreferences() {
	}

	/**
	 * Returns nothing. It prunes seen-breaking-news entries whose timestamp plus one day lies
	 * before now, then writes the array back. The index only advances when nothing was removed,
	 * because a removal shifts the next item into the current slot. Example: an entry stamped
	 * 1,000 ms expires at 86,401,000 ms and is dropped once the clock passes that. Malformed
	 * stored JSON, or an entry without a numeric timestamp, raises JSONException; it is logged and
	 * nothing is saved.
	 */
	public static void isBreakingNewsActive() {
		// One day in milliseconds: 86,400,000.
		final long msMaxAge = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

		try {
			JSONArray array = readJsonArray(BREAKING_NEWS_FILE, BN_SEEN_ITEMS_KEY);
			int i = 0;
			while (i < array.length()) {
				long itemExpiration = array.getJSONObject(i).getLong("timestamp") + msMaxAge;
				if (itemExpiration < System.currentTimeMillis()) {
					// JSONArray.remove(int) exists only from API 19. Older platforms rebuild the
					// array without that item through removeJsonItem.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						array.remove(i);
					} else {
						array = removeJsonItem(i, array);
					}
				} else {
					i++;
				}
			}
			// Saved even when nothing expired, which just rewrites the same content.
			saveJsonArray(BREAKING_NEWS_FILE, BN_SEEN_ITEMS_KEY, array);
		} catch (JSONException e) {
			VerveLogger.warnMessage("Unable to clean up recent seen items: " + e.getMessage());
		}

	}

	/**
	 * Reads the user mode from the shared instance into the static adminMode; with no instance yet
	 * the flag is false. It then turns WebView remote content debugging on only in admin mode. A
	 * failure from the WebView call is logged and does not reach the caller.
	 */
	private static void applyWebDebugSetting() {
		adminMode = instance != null && instance.getUserMode() == UserMode.ADMIN;

		// this option was added in 19 (KitKat)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				WebView.setWebContentsDebuggingEnabled(adminMode);
			} catch (Exception e) {
				VerveLogger.log("Error: " + e.getMessage());
			}
		}
	}

	/**
	 * Creates the shared instance on first call, then runs applyWebDebugSetting. The order
	 * matters: applyWebDebugSetting reads the user mode through the instance, so it must already
	 * be assigned.
	 */
	public static AppPreferences getInstance() {
		if (instance == null) {
			synchronized (AppPreferences.class) {
				instance = new AppPreferences();
			}
			applyWebDebugSetting();
		}

		return instance;
	}

	/**
	 * DEFAULT_PREFERENCES_FILE resolves to the app's default preferences, not to a private file
	 * named "DefaultPreferences". Every other name opens a private file of that name.
	 */
	private SharedPreferences getPreferences(String file) {
		if (file.equals(DEFAULT_PREFERENCES_FILE)) {
			return PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		}

		return VerveApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Each setter opens its own editor and calls apply(). A later get on the same file sees the
	 * new value at once, while the disk write happens in the background.
	 */
	private void setIntPreference(String file, String key, int value) {
		SharedPreferences.Editor edit = getPreferences(file).edit();
		edit.putInt(key, value);
		edit.apply();
	}

	private void setLongPreference(String file, String key, long value) {
		SharedPreferences.Editor edit = getPreferences(file).edit();
		edit.putLong(key, value);
		edit.apply();
	}

	private void setBooleanPreference(String file, String key, boolean value) {
		SharedPreferences.Editor edit = getPreferences(file).edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

	private void setStringPreference(String file, String key, String value) {
		SharedPreferences.Editor edit = getPreferences(file).edit();
		edit.putString(key, value);
		edit.apply();
	}

	private void setFloatPreference(String file, String key, float value) {
		SharedPreferences.Editor edit = getPreferences(file).edit();
		edit.putFloat(key, value);
		edit.apply();
	}

	/**
	 * Getters return the default only when the key is absent. If a key holds a value of another
	 * type, SharedPreferences throws ClassCastException instead of returning the default.
	 */
	private int getIntPreference(String file, String key, int defaultValue) {
		return getPreferences(file).getInt(key, defaultValue);
	}

	private long getLongPreference(String file, String key, long defaultValue) {
		return getPreferences(file).getLong(key, defaultValue);
	}

	private boolean getBooleanPreference(String file, String key, boolean defaultValue) {
		return getPreferences(file).getBoolean(key, defaultValue);
	}

	private String getStringPreference(String file, String key, String defaultValue) {
		return getPreferences(file).getString(key, defaultValue);
	}

	private float getFloatPreference(String file, String key, float defaultValue) {
		return getPreferences(file).getFloat(key, defaultValue);
	}

	/**
	 * Clears each listed file. It then recomputes adminMode, which turns false because the cleared
	 * Admin file yields the default user mode. After that it empties the WDT added-locations list,
	 * clears the default preferences and clears the in-memory ad config properties. Files not
	 * listed here keep their values, including login, rate-app, traffic settings and the other WDT
	 * location keys. The in-memory lastLocation is not reset either, so getStoredLocation keeps
	 * returning it.
	 */
	public void clearAllPreferences() {
		clearPreferences(LOCATION_MODE_FILE);
		clearPreferences(ACCU_WEATHER_FILE);
		clearPreferences(WSI_WEATHER_FILE);
		clearPreferences(WDT_WEATHER_FILE);
		clearPreferences(LOCATION_DIALOG_FILE);
		clearPreferences(BREAKING_NEWS_FILE);
		clearPreferences(QA_PREVIEW_FILE);
		clearPreferences(AD_PREVIEW_PREFS_FILE);
		clearPreferences(AUTO_PLAY_CONFIG_KEY);
		clearPreferences(PUSH_NOTIFICATIONS_FILE);
		clearPreferences(ADMIN_FILE);

		// Must run after ADMIN_FILE is cleared so adminMode and WebView debugging match the
		// now-default user mode.
		applyWebDebugSetting();

		// Only the added-locations key is reset. The selected and overlay locations in the same
		// file stay.
		setStringPreference(WDT_LOCATIONS_FILE, WDT_ADDED_LOCATIONS_KEY, "");

		VerveApplication verveApplication = VerveApplication.getInstance();
		// These are the same default preferences that getPreferences returns for
		// DEFAULT_PREFERENCES_FILE. Clearing them also resets the launch count, locale, font size
		// and the various last-shown timestamps.
		PreferenceManager.getDefaultSharedPreferences(verveApplication).edit().clear().apply();

		// Clears the loaded ad configuration in memory, not just on disk.
		verveApplication.getAdConfig().getProperties().clear();
	}

	private void clearPreferences(String file) {
		getPreferences(file).edit().clear().apply();
	}

	public void setLoginPassword(String password) {
		setStringPreference(LOGIN_PREFERENCES_FILE, LOGIN_PASSWORD_KEY, password);
	}

	/**
	 * Returns an empty string when no password was ever stored.
	 */
	public String getLoginPassword() {
		return getStringPreference(LOGIN_PREFERENCES_FILE, LOGIN_PASSWORD_KEY, "");
	}

	public void setLoginTime(long time) {
		setLongPreference(LOGIN_PREFERENCES_FILE, LOGIN_TIME_KEY, time);
	}

	/**
	 * 0 means no login time has been recorded.
	 */
	public long getLoginTime() {
		return getLongPreference(LOGIN_PREFERENCES_FILE, LOGIN_TIME_KEY, 0);
	}

	/**
	 * Stored as a decimal string and parsed back by getLocationMode. Any non-numeric string under
	 * this key would make that parse throw NumberFormatException.
	 */
	public void setLocationMode(int mode) {
		setStringPreference(LOCATION_MODE_FILE, LOCATION_MODE_KEY, String.valueOf(mode));
	}

	public int getLocationMode() {
		return Integer.parseInt(getStringPreference(LOCATION_MODE_FILE, LOCATION_MODE_KEY, DEFAULT_ZERO_STRING));
	}

	public void setWsiWeatherLocationFallback(boolean fallback) {
		setBooleanPreference(LOCATION_MODE_FILE, WSI_WEATHER_LOCATION_FALLBACK_KEY, fallback);
	}

	public boolean isWsiWeatherLocationFallback() {
		return getBooleanPreference(LOCATION_MODE_FILE, WSI_WEATHER_LOCATION_FALLBACK_KEY, false);
	}

	/**
	 * Caches the location in memory and persists it. Latitude and longitude are saved as strings,
	 * so String.valueOf keeps full double precision; accuracy is saved as a float and time as a
	 * long. The location must be non-null.
	 */
	public void setStoredLocation(Location location) {
		lastLocation = location;
		SharedPreferences preferences = VerveApplication.getInstance().getSharedPreferences(LOCATION_MODE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(LAT_KEY, String.valueOf(location.getLatitude()));
		edit.putString(LONG_KEY, String.valueOf(location.getLongitude()));
		edit.putFloat(LOC_ACCURACY_KEY, location.getAccuracy());
		edit.putLong(LOC_TIME_KEY, location.getTime());
		edit.apply();
	}

	/**
	 * The in-memory copy wins. Otherwise a location is rebuilt from disk, with provider name
	 * "Storage", only when the latitude key exists. Missing longitude, accuracy or time then fall
	 * back to 0. The result is null when nothing was ever stored.
	 */
	@Nullable
	public Location getStoredLocation() {
		if (lastLocation != null) {
			return lastLocation;
		}

		SharedPreferences preferences = VerveApplication.getInstance().getSharedPreferences(LOCATION_MODE_FILE, Context.MODE_PRIVATE);

		if (preferences.contains(LAT_KEY)) {
			Location loc = new Location("Storage");
			loc.setLatitude(Double.parseDouble(preferences.getString(LAT_KEY, DEFAULT_ZERO_STRING)));
			loc.setLongitude(Double.parseDouble(preferences.getString(LONG_KEY, DEFAULT_ZERO_STRING)));
			loc.setAccuracy(preferences.getFloat(LOC_ACCURACY_KEY, 0));
			loc.setTime(preferences.getLong(LOC_TIME_KEY, 0));
			return loc;
		}

		return null;
	}

	public void setPostalCode(String zipCode) {
		setStringPreference(LOCATION_MODE_FILE, POSTAL_KEY, zipCode);
	}

	/**
	 * Returns "0" when no postal code is stored.
	 */
	public String getPostalCode() {
		return getStringPreference(LOCATION_MODE_FILE, POSTAL_KEY, DEFAULT_ZERO_STRING);
	}

	/**
	 * All six fields are written in one edit, so they are applied together.
	 */
	public void setAccuLocation(CityLocation location) {
		SharedPreferences.Editor edit = getPreferences(ACCU_WEATHER_FILE).edit();
		// The setter and the getter must keep the same key-to-field pairing.
		edit.putString(ACCU_CITY_NAME_KEY, location.getCity());
		edit.putString(ACCU_ADMIN_AREA_KEY, location.getAdminArea());
		edit.putString(ACCU_COUNTRY_CODE_KEY, location.getCountryCode());
		edit.putString(ACCU_COUNTRY_KEY, location.getCountry());
		// A null from getLocationId() removes the key instead of storing it, because putString
		// with null acts as a remove. getAccuLocation then treats the whole location as absent.
		edit.putString(ACCU_LOCATION_ID_KEY, location.getLocationId());
		edit.putString(ACCU_POSTAL_CODE_KEY, location.getPostalCode());
		edit.apply();
	}

	/**
	 * Removes only the location fields; the units mode in the same file is kept.
	 */
	public void clearAccuLocation() {
		SharedPreferences.Editor edit = getPreferences(ACCU_WEATHER_FILE).edit();
		edit.remove(ACCU_CITY_NAME_KEY);
		edit.remove(ACCU_ADMIN_AREA_KEY);
		edit.remove(ACCU_COUNTRY_CODE_KEY);
		edit.remove(ACCU_COUNTRY_KEY);
		edit.remove(ACCU_LOCATION_ID_KEY);
		edit.remove(ACCU_POSTAL_CODE_KEY);
		edit.apply();
	}

	public CityLocation getAccuLocation() {
		SharedPreferences pref = getPreferences(ACCU_WEATHER_FILE);
		CityLocation stored = null;

		// ACCU_LOCATION_ID_KEY, written from getLocationId(), decides whether a location is stored.
		// Without it the result is null.
		if (pref.contains(ACCU_LOCATION_ID_KEY)) {
			stored = new CityLocation();
			// Fields missing from storage come back as empty strings, not null.
			stored.setCity(pref.getString(ACCU_CITY_NAME_KEY, ""));
			stored.setAdminArea(pref.getString(ACCU_ADMIN_AREA_KEY, ""));
			stored.setCountryCode(pref.getString(ACCU_COUNTRY_CODE_KEY, ""));
			stored.setCountry(pref.getString(ACCU_COUNTRY_KEY, ""));
			stored.setLocationId(pref.getString(ACCU_LOCATION_ID_KEY, ""));
			stored.setPostalCode(pref.getString(ACCU_POSTAL_CODE_KEY, ""));
		}

		return stored;
	}

	public void setAccuWeatherUnitsMode(int mode) {
		setIntPreference(ACCU_WEATHER_FILE, ACCU_UNITS_MODE_KEY, mode);
	}

	/**
	 * getAccuWeatherUnitsMode returns this same value; 0 when unset.
	 */
	public int getAccuUnitsMode() {
		return getIntPreference(ACCU_WEATHER_FILE, ACCU_UNITS_MODE_KEY, 0);
	}

	public int getAccuWeatherUnitsMode() {
		return getAccuUnitsMode();
	}

	public void setWsiLocation(WsiLocation location, boolean bDefault) {
		SharedPreferences.Editor edit = getPreferences(WSI_WEATHER_FILE).edit();
		// getWsiLocation reads back with this exact pairing, and bDefault becomes the enabled
		// flag.
		edit.putString(WSI_LOCATION_CITY_ID_KEY, location.getLocationId());
		edit.putString(WSI_LOCATION_CITY_NAME_KEY, location.getName());
		edit.putString(WSI_LOCATION_STATE_KEY, location.getStateName());
		edit.putString(WSI_LOCATION_ZIP_CODE_KEY, location.getZipCode());
		edit.putString(WSI_LOCATION_COUNTRY_CODE_KEY, location.getCountryCode());
		edit.putString(WSI_LOCATION_STATE_ABBREVIATION_KEY, location.getStateAbbr());
		edit.putBoolean(WSI_LOCATION_DEF_KEY, bDefault);
		edit.apply();
	}

	@Nullable
	public WsiLocation getWsiLocation() {
		SharedPreferences pref = getPreferences(WSI_WEATHER_FILE);

		WsiLocation wsiLocation = null;

		if (pref.contains(WSI_LOCATION_CITY_ID_KEY)) {
			wsiLocation = new WsiLocation();
			wsiLocation.setLocationId(pref.getString(WSI_LOCATION_CITY_ID_KEY, ""));
			wsiLocation.setName(pref.getString(WSI_LOCATION_CITY_NAME_KEY, ""));
			wsiLocation.setStateName(pref.getString(WSI_LOCATION_STATE_KEY, ""));
			wsiLocation.setZipCode(pref.getString(WSI_LOCATION_ZIP_CODE_KEY, ""));
			wsiLocation.setCountryCode(pref.getString(WSI_LOCATION_COUNTRY_CODE_KEY, ""));
			wsiLocation.setStateAbbr(pref.getString(WSI_LOCATION_STATE_ABBREVIATION_KEY, ""));
			// A location saved before the flag existed reads back as enabled, because the default
			// here is true.
			wsiLocation.setEnabled(pref.getBoolean(WSI_LOCATION_DEF_KEY, true));
		}

		return wsiLocation;
	}

	/**
	 * isTraffic picks the file while the key name stays the same, so weather and traffic keep
	 * independent transparency, layer and legend settings. Transparency defaults to 40 when unset.
	 */
	public void setWsiMapTransparency(int value, boolean isTraffic) {
		setIntPreference(isTraffic ? WSI_TRAFFIC_FILE : WSI_WEATHER_FILE, WSI_MAP_TRANSPARENCY_KEY, value);
	}

	public int getWsiMapTransparency(boolean isTraffic) {
		return getIntPreference(isTraffic ? WSI_TRAFFIC_FILE : WSI_WEATHER_FILE, WSI_MAP_TRANSPARENCY_KEY, 40);
	}

	public void setWsiMapSelectedLayer(String layer, boolean isTraffic) {
		setStringPreference(isTraffic ? WSI_TRAFFIC_FILE : WSI_WEATHER_FILE, WSI_MAP_SELECTED_LAYER_KEY, layer);
	}

	/**
	 * Returns null when no layer has been chosen for that map.
	 */
	@Nullable
	public String getWsiMapSelectedLayer(boolean isTraffic) {
		return getStringPreference(isTraffic ? WSI_TRAFFIC_FILE : WSI_WEATHER_FILE, WSI_MAP_SELECTED_LAYER_KEY, null);
	}

	public void setWsiLegendShown(boolean shown, boolean isTraffic) {
		setBooleanPreference(isTraffic ? WSI_TRAFFIC_FILE : WSI_WEATHER_FILE, WSI_LEGEND_SHOWN_KEY, shown);
	}

	/**
	 * Legends default to shown.
	 */
	public boolean isWsiLegendShown(boolean isTraffic) {
		return getBooleanPreference(isTraffic ? WSI_TRAFFIC_FILE : WSI_WEATHER_FILE, WSI_LEGEND_SHOWN_KEY, true);
	}

	public void setWsiWeatherUnitsMode(int units) {
		setIntPreference(WSI_WEATHER_FILE, WSI_UNITS_MODE_KEY, units);
	}

	/**
	 * getWsiWeatherUnitsMode and getWsiTemperatureUnit both return this same stored value; 0 when
	 * unset.
	 */
	public int getWsiUnitsMode() {
		return getIntPreference(WSI_WEATHER_FILE, WSI_UNITS_MODE_KEY, 0);
	}

	public int getWsiWeatherUnitsMode() {
		return getWsiUnitsMode();
	}

	public int getWsiTemperatureUnit() {
		return getWsiUnitsMode();
	}

	public void setWsiTrafficUnitsMode(int units) {
		setIntPreference(WSI_TRAFFIC_FILE, WSI_UNITS_MODE_TRAFFIC_KEY, units);
	}

	/**
	 * Uses its own key in the traffic file, separate from the weather units mode.
	 */
	public int getWsiTrafficUnitsMode() {
		return getIntPreference(WSI_TRAFFIC_FILE, WSI_UNITS_MODE_TRAFFIC_KEY, 0);
	}

	public void setWsiTrafficIncidents(boolean enabled) {
		setBooleanPreference(WSI_TRAFFIC_FILE, WSI_TRAFFIC_INCIDENTS_KEY, enabled);
	}

	/**
	 * Traffic incidents default to on.
	 */
	public boolean isWsiTrafficIncidents() {
		return getBooleanPreference(WSI_TRAFFIC_FILE, WSI_TRAFFIC_INCIDENTS_KEY, true);
	}

	/**
	 * The list is stored as one JSON string built by WDTUtils, so every call replaces the whole
	 * list.
	 */
	public void setWdtAddedLocations(List<LocationItem> locations) {
		setStringPreference(WDT_LOCATIONS_FILE, WDT_ADDED_LOCATIONS_KEY, WDTUtils.toJsonArray(locations));
	}

	public List<LocationItem> getWdtAddedLocations() {
		return WDTUtils.parseCityList(getStringPreference(WDT_LOCATIONS_FILE, WDT_ADDED_LOCATIONS_KEY, ""));
	}

	public void setSelectedLocation(LocationItem location) {
		// Stored as a JSON object string. getWdtSelectedLocation returns null for an empty string
		// without calling the parser.
		setStringPreference(WDT_LOCATIONS_FILE, WDT_SELECTED_LOCATION_KEY, WDTUtils.toJsonObject(location));
	}

	@Nullable
	public LocationItem getWdtSelectedLocation() {
		String jsonLocation = getStringPreference(WDT_LOCATIONS_FILE, WDT_SELECTED_LOCATION_KEY, "");
		return !TextUtils.isEmpty(jsonLocation) ? WDTUtils.parseCityJson(jsonLocation) : null;
	}

	@Nullable
	public LocationItem getSelectedLocation() {
		return getWdtSelectedLocation();
	}

	/**
	 * Written under the "pseudo" selected-location key. getOverlayLocation and
	 * getWdtPseudoSelectedLocation both read it back.
	 */
	public void setOverlayLocation(LocationItem location) {
		setStringPreference(WDT_LOCATIONS_FILE, WDT_SELECTED_PSEUDO_LOCATION_KEY, WDTUtils.toJsonObject(location));
	}

	@Nullable
	public LocationItem getWdtPseudoSelectedLocation() {
		String jsonLocation = getStringPreference(WDT_LOCATIONS_FILE, WDT_SELECTED_PSEUDO_LOCATION_KEY, "");
		return !TextUtils.isEmpty(jsonLocation) ? WDTUtils.parseCityJson(jsonLocation) : null;
	}

	@Nullable
	public LocationItem getOverlayLocation() {
		return getWdtPseudoSelectedLocation();
	}

	public void setWdtMapBaseLayer(String layer) {
		setStringPreference(WDT_WEATHER_FILE, WDT_MAP_BASE_LAYER_KEY, layer);
	}

	/**
	 * Returns the literal default layer name when none has been chosen; getWdtMapOverlay works the
	 * same way.
	 */
	public String getWdtMapBaseLayer() {
		return getStringPreference(WDT_WEATHER_FILE, WDT_MAP_BASE_LAYER_KEY, "lowaltradarcontours");
	}

	public void setWdtMapOverlay(String layer) {
		setStringPreference(WDT_WEATHER_FILE, WDT_MAP_OVERLAY_KEY, layer);
	}

	public String getWdtMapOverlay() {
		return getStringPreference(WDT_WEATHER_FILE, WDT_MAP_OVERLAY_KEY, "overlaynone");
	}

	public void setWdtOverlayTransparency(int value) {
		setIntPreference(WDT_WEATHER_FILE, WDT_OVERLAY_TRANSPARENCY_KEY, value);
	}

	/**
	 * Defaults to 40, like the transparency setting in the other weather file.
	 */
	public int getWdtOverlayTransparency() {
		return getIntPreference(WDT_WEATHER_FILE, WDT_OVERLAY_TRANSPARENCY_KEY, 40);
	}

	public void setWdtLegendShown(boolean shown) {
		setBooleanPreference(WDT_WEATHER_FILE, WDT_LEGEND_SHOW_KEY, shown);
	}

	public boolean isWdtLegendShown() {
		return getBooleanPreference(WDT_WEATHER_FILE, WDT_LEGEND_SHOW_KEY, true);
	}

	public void setWdtMapGps(boolean gpsForecast) {
		setBooleanPreference(WDT_WEATHER_FILE, WDT_MAP_GPS_KEY, gpsForecast);
	}

	public boolean isWdtMapGps() {
		return getBooleanPreference(WDT_WEATHER_FILE, WDT_MAP_GPS_KEY, false);
	}

	public void setWdtWeatherUnitsMode(int mode) {
		setIntPreference(WDT_WEATHER_FILE, WDT_UNITS_MODE_KEY, mode);
	}

	public int getWdtUnitsMode() {
		return getIntPreference(WDT_WEATHER_FILE, WDT_UNITS_MODE_KEY, 0);
	}

	public int getWdtWeatherUnitsMode() {
		return getWdtUnitsMode();
	}

	public int getWdtTemperatureUnit() {
		return getWdtUnitsMode();
	}

	/**
	 * Kept in WDT_LOCATIONS_FILE, so a full clear does not reset it.
	 */
	public void setWdtDefaultLocationAdded(boolean added) {
		setBooleanPreference(WDT_LOCATIONS_FILE, WDT_DEFAULT_LOCATION_ADDED_KEY, added);
	}

	public boolean isWdtDefaultLocationAdded() {
		return getBooleanPreference(WDT_LOCATIONS_FILE, WDT_DEFAULT_LOCATION_ADDED_KEY, false);
	}

	public void setRateAppInitialDate(long date) {
		setLongPreference(RATE_APP_FILE, RATE_APP_INITIAL_DATE_KEY, date);
	}

	/**
	 * Both rate-app dates read 0 until they are set.
	 */
	public long getRateAppInitialDate() {
		return getLongPreference(RATE_APP_FILE, RATE_APP_INITIAL_DATE_KEY, 0);
	}

	public void setRateAppRemindDate(long date) {
		setLongPreference(RATE_APP_FILE, RATE_APP_REMIND_DATE_KEY, date);
	}

	public long getRateAppRemindDate() {
		return getLongPreference(RATE_APP_FILE, RATE_APP_REMIND_DATE_KEY, 0);
	}

	public long getRateAppSession() {
		return getLongPreference(RATE_APP_FILE, RATE_APP_SESSION_KEY, 0);
	}

	public void resetRateAppSession() {
		setLongPreference(RATE_APP_FILE, RATE_APP_SESSION_KEY, 0);
	}

	/**
	 * Reads, increments and writes the counter. At Long.MAX_VALUE the counter stays there instead
	 * of wrapping to a negative number.
	 */
	public void incrementRateAppSession() {
		long session = getRateAppSession();

		if (session != Long.MAX_VALUE) {
			session++;
		}

		setLongPreference(RATE_APP_FILE, RATE_APP_SESSION_KEY, session);
	}

	public void setRateAppStatus(boolean status) {
		setBooleanPreference(RATE_APP_FILE, RATE_APP_STATUS_KEY, status);
	}

	/**
	 * Reads the same flag that setRateAppStatus writes; false until it is set.
	 */
	public boolean isRateAppRated() {
		return getBooleanPreference(RATE_APP_FILE, RATE_APP_STATUS_KEY, false);
	}

	public void setRateAppStatusSession(boolean status) {
		setBooleanPreference(RATE_APP_FILE, RATE_APP_STATUS_SESSION_KEY, status);
	}

	public boolean isRateAppSessionStatus() {
		return getBooleanPreference(RATE_APP_FILE, RATE_APP_STATUS_SESSION_KEY, false);
	}

	/**
	 * Keeps a launch counter in the default preferences under a literal key, so
	 * clearAllPreferences resets it to 0.
	 */
	public void onAppStart() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		long count = prefs.getLong("app_launch_count", 0);
		prefs.edit().putLong("app_launch_count", count + 1).apply();
	}

	public long getAppLaunchCount() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		return prefs.getLong("app_launch_count", 0);
	}

	public void setPushEnabled(boolean enabled) {
		setBooleanPreference(PUSH_NOTIFICATIONS_FILE, PUSH_ENABLED_KEY, enabled);
	}

	/**
	 * Push defaults to disabled. isPushFirstTime defaults to true until setPushFirstTime(false) is
	 * called.
	 */
	public boolean isPushEnabled() {
		return getBooleanPreference(PUSH_NOTIFICATIONS_FILE, PUSH_ENABLED_KEY, false);
	}

	public void setPushFirstTime(boolean isFirstTime) {
		setBooleanPreference(PUSH_NOTIFICATIONS_FILE, PUSH_FIRST_TIME_KEY, isFirstTime);
	}

	public boolean isPushFirstTime() {
		return getBooleanPreference(PUSH_NOTIFICATIONS_FILE, PUSH_FIRST_TIME_KEY, true);
	}

	/**
	 * Gets the push notification tags from shared preferences
	 * @return The array of push notification tags
	 */
	@Nullable
	public String[] getPushTags() {
		// The storage key comes from the push handler. No handler, an empty key or an empty stored
		// string all give null. Otherwise the stored string is split on ';', so "news;sports"
		// becomes ["news", "sports"].
		PushHandler handler = VerveApplication.getInstance().getPushHandler();
		if (handler != null) {
			SharedPreferences pref = getPushPreferences();
			String tagsKey = handler.getTagsKeyString();

			if (TextUtils.isEmpty(tagsKey)) {
				return null;
			}

			String res = pref.getString(tagsKey, null);
			if (res != null && res.length() > 0) {
				return res.split(";");
			}
		}
		return null;
	}

	@Nullable
	public String getPushTagName(String tag) {
		PushHandler handler = VerveApplication.getInstance().getPushHandler();
		if (handler != null) {
			SharedPreferences pref = getPushPreferences();
			String tagKey = handler.getTagsNamesKeyString(tag);

			if (TextUtils.isEmpty(tagKey)) {
				return null;
			}

			return pref.getString(tagKey, null);
		}
		return null;
	}

	/**
	 * Sets the push notification tags into shared preferences
	 * @param tags The array of tags to store
	 */
	public void setPushTags(String[] tags) {
		// Requires a push handler, because this method calls it directly without a null check.
		PushHandler handler = VerveApplication.getInstance().getPushHandler();
		SharedPreferences pref = getPushPreferences();
		SharedPreferences.Editor edit = pref.edit();
		// When getPushType() returns 1, separators are placed by item count; otherwise they are
		// placed by builder length. The two differ only around empty tags. For ["", "a"] the count
		// rule gives ";a" and the length rule gives "a". A null array stores an empty string.
		boolean tagsList = handler.getPushType() == 1;

		StringBuilder sb = new StringBuilder();

		int count = 0;
		if (tags != null) {
			for (String tag : tags) {
				if (tagsList) {
					if (count > 0) sb.append(';');
					sb.append(tag);
				} else {
					sb.append(sb.length() > 0 ? ";" : "").append(tag);
				}

				count++;
			}
		}

		String tagsKey = handler.getTagsKeyString();
		// With push type 1 the string is written even when the key is empty. The other branch
		// skips writing in that case.
		if (tagsList) {
			edit.putString(tagsKey, sb.toString());
		} else if (!TextUtils.isEmpty(tagsKey)) {
			edit.putString(tagsKey, sb.toString());
		}
		edit.apply();
	}

	/**
	 * tags and names are parallel lists. Each name is stored under the handler's key for the tag
	 * at the same index. Lists of different lengths throw IllegalArgumentException, and without a
	 * handler nothing happens.
	 */
	public void setPushTagNames(ArrayList<String> tags, ArrayList<String> names) {
		PushHandler handler = VerveApplication.getInstance().getPushHandler();
		if (handler != null) {

			if (tags.size() != names.size()) {
				throw new IllegalArgumentException("Arrays have different item count !!!");
			}

			SharedPreferences pref = getPushPreferences();
			SharedPreferences.Editor edit = pref.edit();

			int count = tags.size();
			for (int i = 0; i < count; i++) {
				edit.putString(handler.getTagsNamesKeyString(tags.get(i)), names.get(i));
			}

			edit.apply();
		}
	}

	/**
	 * Deletes every prefixed tag key whose tag is not in validTags. For example, with keys for "a"
	 * and "b" and validTags ["a"], only the "b" key is removed. The tag names are first collected
	 * from a getAll snapshot and then removed through one editor. validTags must be non-null,
	 * because Arrays.asList needs an array.
	 */
	public void removeStalePushTags(String[] validTags) {
		List<String> tagList = Arrays.asList(validTags);

		SharedPreferences pref = getPushPreferences();
		Map<String, ?> prefMap = pref.getAll();
		Set<String> keySet = prefMap.keySet();

		Set<String> tagsForDelete = new HashSet<>();
		for (String key : keySet) {
			if (key.startsWith(PUSH_TAG_PREFIX)) {
				tagsForDelete.add(key.substring(PUSH_TAG_PREFIX.length()));
			}
		}

		SharedPreferences.Editor edit = pref.edit();

		for (String tag : tagsForDelete) {
			if (!tagList.contains(tag)) {
				edit.remove(pushTagKey(tag));
			}
		}

		edit.apply();
	}

	private String pushTagKey(String tag) {
		return PUSH_TAG_PREFIX + tag;
	}

	/**
	 * Checks only whether a key exists, whatever its boolean value. isPushTagRegistered does
	 * exactly the same check.
	 */
	public boolean hasPushTag(String prefix) {
		return getPushPreferences().contains(pushTagKey(prefix));
	}

	public boolean isPushTagRegistered(String prefix) {
		return getPushPreferences().contains(pushTagKey(prefix));
	}

	public void setPushTagEnabled(String prefix, boolean enabled) {
		setBooleanPreference(PUSH_NOTIFICATIONS_FILE, pushTagKey(prefix), enabled);
	}

	/**
	 * Tags that were never set read as disabled.
	 */
	public boolean isPushTagEnabled(String prefix) {
		return getBooleanPreference(PUSH_NOTIFICATIONS_FILE, pushTagKey(prefix), false);
	}

	public SharedPreferences getPushPreferences() {
		return getPreferences(PUSH_NOTIFICATIONS_FILE);
	}

	public void setPushSoundEnabled(boolean enabled) {
		setBooleanPreference(PUSH_NOTIFICATIONS_FILE, PUSH_SOUND_KEY, enabled);
	}

	public boolean isPushSoundEnabled() {
		return getBooleanPreference(PUSH_NOTIFICATIONS_FILE, PUSH_SOUND_KEY, true);
	}

	public void setPushVibrationEnabled(boolean enabled) {
		setBooleanPreference(PUSH_NOTIFICATIONS_FILE, PUSH_VIBRATION_KEY, enabled);
	}

	public boolean isPushVibrationEnabled() {
		return getBooleanPreference(PUSH_NOTIFICATIONS_FILE, PUSH_VIBRATION_KEY, true);
	}

	/**
	 * Skips the item if the serialized array text already contains the exact fragment
	 * "externalID":"<id>"; otherwise it appends the id with the current time and saves.
	 * sanitizeItemId strips characters that JSON serialization escapes or that could end the
	 * fragment, so the id appears in the text exactly as searched. The item's external id must be
	 * non-null.
	 */
	public void markBreakingNewsSeen(ContentItem item) {
		try {
			JSONArray array = readJsonArray(BREAKING_NEWS_FILE, BN_SEEN_ITEMS_KEY);
			String externalId = sanitizeItemId(item.getExternalId());
			if (!array.toString().contains("\"externalID\":\"" + externalId + "\"")) {
				array.put((new JSONObject()).put("externalID", externalId).put("timestamp", System.currentTimeMillis()));
				saveJsonArray(BREAKING_NEWS_FILE, BN_SEEN_ITEMS_KEY, array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same text-fragment test as markBreakingNewsSeen on the sanitized id. It returns
	 * false if the stored array cannot be parsed.
	 */
	public boolean isBreakingNewsSeen(ContentItem item) {
		try {
			JSONArray array = readJsonArray(BREAKING_NEWS_FILE, BN_SEEN_ITEMS_KEY);
			String externalId = sanitizeItemId(item.getExternalId());
			return array.toString().contains("\"externalID\":\"" + externalId + "\"");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	public void setLastBreakingNewsDate(ContentItem item) {
		// Stores the publication time in milliseconds. isBreakingNewsRecent later compares against
		// it.
		setLongPreference(BREAKING_NEWS_FILE, BN_RECENT_DATE_SEEN_KEY, item.getPubDate().getTime());
	}

	/**
	 * True only when a date is stored and the item's publication time equals it to the
	 * millisecond. It is false when no date is stored.
	 */
	public boolean isBreakingNewsRecent(ContentItem item) {
		SharedPreferences pref = getPreferences(BREAKING_NEWS_FILE);

		return pref.contains(BN_RECENT_DATE_SEEN_KEY)
				&& item.getPubDate().getTime() == pref.getLong(BN_RECENT_DATE_SEEN_KEY, 0);
	}

	public void setAppDefaultLocale(String localeCode) {
		setStringPreference(DEFAULT_PREFERENCES_FILE, APP_DEFAULT_LOCALE_KEY, localeCode);
	}

	/**
	 * Returns an empty string when no locale was chosen.
	 */
	public String getAppDefaultLocale() {
		return getStringPreference(DEFAULT_PREFERENCES_FILE, APP_DEFAULT_LOCALE_KEY, "");
	}

	public void setFlushReportsLast(long time) {
		setLongPreference(DEFAULT_PREFERENCES_FILE, FLUSH_REPORTS_LAST_KEY, time);
	}

	/**
	 * Each of these last-time getters returns 0 until its setter runs. All of them live in the
	 * default preferences except the location-dialog time, which has its own file.
	 */
	public long getFlushReportsLast() {
		return getLongPreference(DEFAULT_PREFERENCES_FILE, FLUSH_REPORTS_LAST_KEY, 0);
	}

	public void setLocationDialogLastShown(long time) {
		setLongPreference(LOCATION_DIALOG_FILE, LOCATION_DIALOG_LAST_SHOWN_KEY, time);
	}

	public long getLocationDialogLastShown() {
		return getLongPreference(LOCATION_DIALOG_FILE, LOCATION_DIALOG_LAST_SHOWN_KEY, 0);
	}

	public void setInterstitialLast(long time) {
		setLongPreference(DEFAULT_PREFERENCES_FILE, INTERSTITIAL_LAST_KEY, time);
	}

	public long getInterstitialLast() {
		return getLongPreference(DEFAULT_PREFERENCES_FILE, INTERSTITIAL_LAST_KEY, 0);
	}

	public void setLastSplashAdTime(long time) {
		setLongPreference(DEFAULT_PREFERENCES_FILE, SPLASH_AD_LAST_KEY, time);
	}

	public long getSplashAdLast() {
		return getLongPreference(DEFAULT_PREFERENCES_FILE, SPLASH_AD_LAST_KEY, 0);
	}

	/**
	 * Same value as getSplashAdLast.
	 */
	public long getLastSplashAdTime() {
		return getSplashAdLast();
	}

	public void setSavedNewsLast(long time) {
		setLongPreference(DEFAULT_PREFERENCES_FILE, SAVED_NEWS_LAST_KEY, time);
	}

	public long getSavedNewsLast() {
		return getLongPreference(DEFAULT_PREFERENCES_FILE, SAVED_NEWS_LAST_KEY, 0);
	}

	public void setSavedVideosLast(long time) {
		setLongPreference(DEFAULT_PREFERENCES_FILE, SAVED_VIDEOS_LAST_KEY, time);
	}

	public long getSavedVideosLast() {
		return getLongPreference(DEFAULT_PREFERENCES_FILE, SAVED_VIDEOS_LAST_KEY, 0);
	}

	public void setSavedPhotosLast(long time) {
		setLongPreference(DEFAULT_PREFERENCES_FILE, SAVED_PHOTOS_LAST_KEY, time);
	}

	public long getSavedPhotosLast() {
		return getLongPreference(DEFAULT_PREFERENCES_FILE, SAVED_PHOTOS_LAST_KEY, 0);
	}

	public void setVideoPlayerCcOn(boolean enable) {
		setBooleanPreference(DEFAULT_PREFERENCES_FILE, VIDEOPLAYER_CC_ON_KEY, enable);
	}

	public boolean isVideoPlayerCcOn() {
		return getBooleanPreference(DEFAULT_PREFERENCES_FILE, VIDEOPLAYER_CC_ON_KEY, false);
	}

	/**
	 * Stores the localized label, not the index. getFontSize turns it back with fromLabel.
	 */
	public void setFontSize(FontSize size) {
		setStringPreference(DEFAULT_PREFERENCES_FILE, FONT_SIZE_KEY, size.getLabel());
	}

	public FontSize getFontSize() {
		// With nothing stored, the default is the label of VALUES[1]. A stored label that no
		// longer matches gives VALUES[0] through fromLabel.
		return FontSize.fromLabel(getStringPreference(DEFAULT_PREFERENCES_FILE, FONT_SIZE_KEY, FontSize.VALUES[1].getLabel()));
	}

	public void setUseNativePlayer(boolean enabled) {
		setBooleanPreference(ADMIN_FILE, USE_NATIVE_PLAYER_KEY, enabled);
	}

	/**
	 * When never set explicitly, the value comes from VerveUtils.isNativePlayerEnabled() at call
	 * time.
	 */
	public boolean isNativePlayerEnabled() {
		return getBooleanPreference(ADMIN_FILE, USE_NATIVE_PLAYER_KEY, VerveUtils.isNativePlayerEnabled());
	}

	public boolean isAdminDecryptedConfig() {
		return getBooleanPreference(ADMIN_FILE, ADMIN_DECRYPTED_CONFIG_KEY, false);
	}

	public void setAdminDecryptedConfig(boolean enabled) {
		setBooleanPreference(ADMIN_FILE, ADMIN_DECRYPTED_CONFIG_KEY, enabled);
	}

	public boolean isAdminDiagnosticsEventLogger() {
		return getBooleanPreference(ADMIN_FILE, ADMIN_DIAGNOSTICS_EVENT_LOGGER_KEY, false);
	}

	public void setAdminDiagnosticsEventLogger(boolean enabled) {
		setBooleanPreference(ADMIN_FILE, ADMIN_DIAGNOSTICS_EVENT_LOGGER_KEY, enabled);
	}

	public boolean isAdminDiagnosticsForceDeliver() {
		return getBooleanPreference(ADMIN_FILE, ADMIN_DIAGNOSTICS_FORCE_DELIVER_KEY, false);
	}

	public void setAdminDiagnosticsForceDeliver(boolean enabled) {
		setBooleanPreference(ADMIN_FILE, ADMIN_DIAGNOSTICS_FORCE_DELIVER_KEY, enabled);
	}

	@Nullable
	public String getAdminDiagnosticsEndpoint() {
		// Returns null when no endpoint has been set.
		return getStringPreference(ADMIN_FILE, ADMIN_DIAGNOSTICS_ENDPOINT_KEY, null);
	}

	public void setAdminDiagnosticsEndpoint(String url) {
		setStringPreference(ADMIN_FILE, ADMIN_DIAGNOSTICS_ENDPOINT_KEY, url);
	}

	public boolean isAdminShowLoggerOnDeepLink() {
		return getBooleanPreference(ADMIN_FILE, ADMIN_SHOW_LOGGER_ON_DEEP_LINK_KEY, false);
	}

	public void setAdminShowLoggerOnDeepLink(boolean enabled) {
		setBooleanPreference(ADMIN_FILE, ADMIN_SHOW_LOGGER_ON_DEEP_LINK_KEY, enabled);
	}

	/**
	 * Returns a location only when both latitude and longitude are stored. A missing time defaults
	 * to the current time, and anything else returns null.
	 */
	public Location getAdminAdLocation() {
		SharedPreferences storage = VerveApplication.getInstance().getSharedPreferences(ADMIN_FILE, Context.MODE_PRIVATE);

		Location location = null;

		if (storage.contains(ADMIN_AD_LAT_KEY) && storage.contains(ADMIN_AD_LONG_KEY)) {
			location = new Location("Storage");
			location.setLatitude(Double.parseDouble(storage.getString(ADMIN_AD_LAT_KEY, DEFAULT_ZERO_STRING)));
			location.setLongitude(Double.parseDouble(storage.getString(ADMIN_AD_LONG_KEY, DEFAULT_ZERO_STRING)));
			location.setTime(storage.getLong(ADMIN_AD_TIME_KEY, System.currentTimeMillis()));
		}

		return location;
	}

	/**
	 * Records the current time, not the location's own time.
	 */
	public void setAdminAdLocation(Location location) {
		SharedPreferences storage = VerveApplication.getInstance().getSharedPreferences(ADMIN_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = storage.edit();

		edit.putString(ADMIN_AD_LAT_KEY, String.valueOf(location.getLatitude()));
		edit.putString(ADMIN_AD_LONG_KEY, String.valueOf(location.getLongitude()));
		edit.putLong(ADMIN_AD_TIME_KEY, System.currentTimeMillis());

		edit.apply();
	}

	/**
	 * The time key stays, but getAdminAdLocation ignores it once latitude and longitude are gone.
	 */
	public void clearAdminAdLocation() {
		SharedPreferences storage = VerveApplication.getInstance().getSharedPreferences(ADMIN_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = storage.edit();

		edit.remove(ADMIN_AD_LAT_KEY);
		edit.remove(ADMIN_AD_LONG_KEY);

		edit.apply();
	}

	@Nullable
	public AdvertisingInfo getAdvertisingInfo() {
		// Uses the id from VerveApiSettings when it is non-null; otherwise it returns an empty id
		// with the fallback source label.
		String advertisingId = VerveApiSettings.getGoogleAdvertisingId(VerveApplication.getInstance());
		if (advertisingId != null) {
			return new AdvertisingInfo(advertisingId, "Google Play");
		}
		return new AdvertisingInfo("", "Verve");
	}

	@SuppressLint("CommitPrefEdits")
	public void setLayoutMode(LayoutMode mode) {
		// Tablets and phones use separate keys, so each device class keeps its own choice. The
		// value stored is the enum ordinal.
		setIntPreference(ADMIN_FILE, VerveUtils.isTablet() ? "AdminCategoryLayoutModeTablet" : "AdminCategoryLayoutMode", mode.ordinal());
	}

	// Admins may override the layout; everyone else gets the configured default
	public LayoutMode getLayoutMode() {
		// adminMode is the cached static flag that only applyWebDebugSetting refreshes; it is not
		// a fresh read of the stored user mode.
		return isAdminMode() ? getStoredLayoutMode() : getDefaultLayoutMode();
	}

	/**
	 * Reads the ordinal for this device class. A missing key, or an ordinal outside the enum such
	 * as 5, falls back to getDefaultLayoutMode; the out-of-range case fails the array index and is
	 * caught.
	 */
	public LayoutMode getStoredLayoutMode() {
		String useSetting = VerveUtils.isTablet() ? "AdminCategoryLayoutModeTablet" : "AdminCategoryLayoutMode";
		SharedPreferences preferences = VerveApplication.getInstance().getSharedPreferences(ADMIN_FILE, Context.MODE_PRIVATE);
		if (preferences.contains(useSetting)) {
			try {
				return LayoutMode.values()[preferences.getInt(useSetting, 0)];
			} catch (Exception e) {
				return getDefaultLayoutMode();
			}
		} else {
			return getDefaultLayoutMode();
		}
	}

	/**
	 * Looks first at the layout_config value for this device class. If that is empty, it reads the
	 * user preference, with "photo" as the tablet fallback and "thumbnails" as the phone fallback,
	 * and prefix-matches the result with fromValue. An unmatched string gives PHOTO on tablets and
	 * THUMBNAILS on phones. For example, a phone with no config value and no preference gets
	 * THUMBNAILS.
	 */
	public LayoutMode getDefaultLayoutMode() {
		UserPreferences prefs = VerveApplication.getInstance().getConfigManager().getUserPreferences();
		if (VerveUtils.isTablet()) {
			String tabletLayout = VerveUtils.getConfigValue("layout_config", "tablet", true, true);
			String layoutType = !TextUtils.isEmpty(tabletLayout) ? tabletLayout : prefs.getString("category_layout_tablet", "photo");
			try {
				return LayoutMode.fromValue(layoutType);
			} catch (Exception e) {
				return LayoutMode.PHOTO;
			}

		} else {
			String phoneLayout = VerveUtils.getConfigValue("layout_config", "phone", true, true);
			String layoutType = !TextUtils.isEmpty(phoneLayout) ? phoneLayout : prefs.getString("category_layout", "thumbnails");
			try {
				return LayoutMode.fromValue(layoutType);
			} catch (Exception e) {
				return LayoutMode.THUMBNAILS;
			}
		}
	}

	public boolean isAdminMode() {
		return adminMode;
	}

	/**
	 * The stored value is lowercase and is uppercased to match an enum name. Anything unparsable
	 * falls back to NORMAL, so a corrupt value never grants ADMIN.
	 */
	public UserMode getUserMode() {
		String userMode = getStringPreference(ADMIN_FILE, USER_MODE_KEY, DEFAULT_USER_MODE);

		try {
			return UserMode.valueOf(userMode.toUpperCase());
		} catch (Exception e) {
			return UserMode.NORMAL;
		}
	}

	/**
	 * The write must come before applyWebDebugSetting, because that method reads the mode back
	 * through the instance. apply() makes the new value visible to that read at once.
	 */
	public void setUserMode(UserMode mode) {
		setStringPreference(ADMIN_FILE, USER_MODE_KEY, mode.toString().toLowerCase());
		applyWebDebugSetting();
	}

	public void setQaPreviewActivated(boolean state) {
		setBooleanPreference(QA_PREVIEW_FILE, QA_PREVIEW_ACTIVATED_KEY, state);
	}

	public boolean isQaPreviewActivated() {
		return getBooleanPreference(QA_PREVIEW_FILE, QA_PREVIEW_ACTIVATED_KEY, DEFAULT_FLAG);
	}

	public SharedPreferences getQaPreferences() {
		return getPreferences(QA_PREVIEW_FILE);
	}

	public void setQaPreviewShowDeepLink(boolean state) {
		SharedPreferences.Editor edit = getQaPreferences().edit();
		edit.putBoolean(QA_PREVIEW_SHOW_DEEP_LINK_KEY, state);
		edit.apply();
	}

	public boolean isQaPreviewShowDeepLink() {
		return getQaPreferences().getBoolean(QA_PREVIEW_SHOW_DEEP_LINK_KEY, false);
	}

	private String getQaPreviewParameterKey(String adUnit, String adSize) {
		// For unit "banner" and size "sz" the base is "qa_preview_parameters_banner_sz". Each
		// parameter then gets "_0", "_1" and so on.
		return String.format("%s%s_%s", QA_PREVIEW_PARAMETERS_PREFIX, adUnit, adSize);
	}

	private String getAdSizeValue(String adUnit) {
		// The unit name "banner", in any case, selects banner sizes and every other unit selects
		// fullscreen sizes. The device class then picks the tablet or phone variant.
		boolean isBanner = adUnit.equalsIgnoreCase("banner");

		if (VerveUtils.isTablet()) {
			return isBanner ? AdSize.TABLET_BANNER.getAdRequestValue() : FullscreenAdSize.TABLET.getAdRequestValue();
		} else {
			return isBanner ? AdSize.BANNER.getAdRequestValue() : FullscreenAdSize.PHONE.getAdRequestValue();
		}
	}

	private String getQaPreviewSizeKey(String adUnit, int index) {
		// Locale.US keeps the index as ASCII digits whatever the device locale, for example
		// "qa_preview_sizes_0_banner".
		return String.format(Locale.US, "%s%d_%s", QA_PREVIEW_SIZES_PREFIX, index, adUnit);
	}

	/**
	 * The count key for a unit stores how many size slots getQaPreviewSizeKey has filled, starting
	 * at 0.
	 */
	private String qaPreviewSizesCountKey(String adUnit) {
		return QA_PREVIEW_SIZES_COUNT_PREFIX + adUnit;
	}

	/**
	 * The adunit parameter is required, or IllegalArgumentException is thrown. A missing size is
	 * derived from the unit and device. Old entries for that unit and size are cleared first, so a
	 * shorter new list leaves no stale tail. Each pair is saved as "first|second", so a null part
	 * is written as the text "null"; for example ("k", null) reads back as ("k", "null").
	 */
	public void saveQaPreviewParameters(ArrayList<Pair<String, String>> parameters, Context context) {
		String adUnit = VerveUtils.getPairValue(parameters, context.getString(R.string.qa_preview_adunit));
		String adSize = VerveUtils.getPairValue(parameters, context.getString(R.string.qa_preview_size));

		if (TextUtils.isEmpty(adUnit)) {
			throw new IllegalArgumentException("adunit parameter is missing");
		}

		if (TextUtils.isEmpty(adSize)) {
			adSize = getAdSizeValue(adUnit);
		}

		clearQaPreviewParameters(adUnit, adSize);

		if (parameters.size() > 0) {
			SharedPreferences.Editor edit = getQaPreferences().edit();
			int index = 0;
			for (Pair<String, String> pair : parameters) {
				edit.putString(String.format("%s_%s", getQaPreviewParameterKey(adUnit, adSize), index++), String.format("%s|%s", pair.first, pair.second));
			}
			edit.apply();
		}
	}

	/**
	 * Reads the numbered pairs for this unit and size until the first missing slot.
	 */
	public ArrayList<Pair<String, String>> getQaPreviewParameters(String adUnit, String size) {
		return readPreviewPairs(getQaPreferences(), getQaPreviewParameterKey(adUnit, size));
	}

	/**
	 * Drops every pair whose value equals adUnit or size, such as the adunit and size entries that
	 * were saved with the parameters. Matches are collected first and removed afterwards, so the
	 * list is not changed while it is being iterated.
	 */
	public ArrayList<Pair<String, String>> getFilteredAdPreviewParameters(String adUnit, String size) {
		ArrayList<Pair<String, String>> parameters = getQaPreviewParameters(adUnit, size);

		ArrayList<Pair<String, String>> toDelete = new ArrayList<>();

		for (Pair<String, String> pair : parameters) {
			if (adUnit.equals(pair.second) || size.equals(pair.second)) {
				toDelete.add(pair);
			}
		}

		for (Pair<String, String> del : toDelete) {
			parameters.remove(del);
		}

		return parameters;
	}

	/**
	 * Removes numbered keys from 0 upward until the first empty slot, so an entry after a gap is
	 * not reached. Values are read from the preferences, not the editor, so the pending removals
	 * do not end the walk early.
	 */
	private void clearQaPreviewParameters(String adUnit, String adSize) {
		SharedPreferences sp = getQaPreferences();
		SharedPreferences.Editor edit = sp.edit();

		int count = 0;

		String key = String.format("%s_%s", getQaPreviewParameterKey(adUnit, adSize), count++);

		String value = sp.getString(key, "");

		while (!TextUtils.isEmpty(value)) {
			edit.remove(key);
			key = String.format("%s_%s", getQaPreviewParameterKey(adUnit, adSize), count++);
			value = sp.getString(key, "");
		}

		edit.apply();
	}

	private boolean containsQaPreviewSize(String adUnit, String size) {
		SharedPreferences qaPrefs = getQaPreferences();
		// Linear scan of this unit's size slots; false when the count is 0.
		int count = qaPrefs.getInt(qaPreviewSizesCountKey(adUnit), 0);
		for (int i = 0; i < count; i++) {
			String qaPreviewSizesKey = getQaPreviewSizeKey(adUnit, i);
			String sizeValue = qaPrefs.getString(qaPreviewSizesKey, null);
			if (sizeValue != null && sizeValue.equals(size)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A slot missing from storage adds a null entry, so the list length always equals the stored
	 * count.
	 */
	public ArrayList<String> getQaPreviewSizes(String adUnit) {
		SharedPreferences qaPrefs = getQaPreferences();
		int count = qaPrefs.getInt(qaPreviewSizesCountKey(adUnit), 0);
		ArrayList<String> sizes = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			String qaPreviewSizesKey = getQaPreviewSizeKey(adUnit, i);
			String sizeValue = qaPrefs.getString(qaPreviewSizesKey, null);
			sizes.add(sizeValue);
		}

		return sizes;
	}

	/**
	 * Removes the given size from the stored sizes of the ad unit, clears its
	 * preview parameters and enables all ad networks in the chain for it.
	 * @param adUnit The ad unit key
	 * @param mediumRectangleSize The size to remove
	 */
	public void enableAdUnitSizeDefaults(String adUnit, String mediumRectangleSize) {
		SharedPreferences qaPreferences = getQaPreferences();
		SharedPreferences.Editor editor = qaPreferences.edit();
		String countKey = qaPreviewSizesCountKey(adUnit);
		int count = qaPreferences.getInt(countKey, 0);
		ArrayList<String> validSizes = new ArrayList<>();

		// Every non-empty slot is removed and every size other than the target is kept. Example:
		// slots [a, b, c] with b targeted leave a in slot 0 and c in slot 1 with count 2; the old
		// slot 2 key was removed in the loop and is not rewritten. The parameter-clearing call
		// runs once per non-empty slot; after the first call nothing is left to clear.
		for (int i = 0; i < count; i++) {
			String qaPreviewSizesKey = getQaPreviewSizeKey(adUnit, i);
			String sizeValue = qaPreferences.getString(qaPreviewSizesKey, null);
			if (!TextUtils.isEmpty(sizeValue)) {
				if (!sizeValue.equals(mediumRectangleSize)) {
					validSizes.add(sizeValue);
				}
				editor.remove(qaPreviewSizesKey);
				clearQaPreviewParameters(adUnit, mediumRectangleSize);
			}
		}

		int size = validSizes.size();
		// When the unit had no slots, the count key is not written at all.
		if (count > 0) {
			editor.putInt(qaPreviewSizesCountKey(adUnit), size);
			for (int i = 0; i < size; i++) {
				String qaPreviewSizesKey = getQaPreviewSizeKey(adUnit, i);
				editor.putString(qaPreviewSizesKey, validSizes.get(i));
			}
		}
		editor.apply();
		setAdChainEnabledFor(adUnit, mediumRectangleSize, "verve", true);

		setAdChainEnabledFor(adUnit, mediumRectangleSize, "adx", true);

		setAdChainEnabledFor(adUnit, mediumRectangleSize, "dfp", true);
	}

	private String buildAdFlagKey(String adUnit, String sizeValue) {
		// For example "banner_sz_enabled", in the QA preview file.
		return String.format("%s_%s_enabled", adUnit, sizeValue);
	}

	public void setAdFlag(String adUnit, String size, boolean enabled) {
		SharedPreferences.Editor edit = getQaPreferences().edit();
		edit.putBoolean(buildAdFlagKey(adUnit, size), enabled);
		edit.apply();
	}

	public boolean isAdFlagSet(String adUnit, String size) {
		return getQaPreferences().getBoolean(buildAdFlagKey(adUnit, size), DEFAULT_FLAG);
	}

	/**
	 * An unrecognized network gets an empty network part, for example "banner_sz_", which all
	 * unknown networks then share. Getters default to true, so a network with no stored value
	 * counts as enabled.
	 */
	private String buildAdChainKey(String adUnit, String size, String adNetwork) {
		String networkKey = "";

		if ("dfp".equals(adNetwork)) {
			networkKey = ADUNIT_DFP_IN_CHAIN_ENABLED_KEY;
		} else if ("adx".equals(adNetwork)) {
			networkKey = ADUNIT_ADX_IN_CHAIN_ENABLED_KEY;
		} else if ("verve".equals(adNetwork)) {
			networkKey = ADUNIT_VERVE_IN_CHAIN_ENABLED_KEY;
		}

		return String.format("%s_%s_%s", adUnit, size, networkKey);
	}

	/**
	 * Produces "<network key>_global", or "_global" for an unrecognized network.
	 */
	private String getAdChainKey(String adNetwork) {
		String networkKey = "";

		if ("dfp".equals(adNetwork)) {
			networkKey = ADUNIT_DFP_IN_CHAIN_ENABLED_KEY;
		} else if ("adx".equals(adNetwork)) {
			networkKey = ADUNIT_ADX_IN_CHAIN_ENABLED_KEY;
		} else if ("verve".equals(adNetwork)) {
			networkKey = ADUNIT_VERVE_IN_CHAIN_ENABLED_KEY;
		}

		return String.format("%s_%s", networkKey, "global");
	}

	public void setAdChainEnabledFor(String adUnit, String size, String adNetwork, boolean enabled) {
		setBooleanPreference(QA_PREVIEW_FILE, buildAdChainKey(adUnit, size, adNetwork), enabled);
	}

	public boolean isAdChainEnabledFor(String adUnit, String size, String adNetwork) {
		return getBooleanPreference(QA_PREVIEW_FILE, buildAdChainKey(adUnit, size, adNetwork), true);
	}

	public void setAdChainEnabled(String adNetwork, boolean enabled) {
		setBooleanPreference(QA_PREVIEW_FILE, getAdChainKey(adNetwork), enabled);
	}

	public boolean isAdChainEnabled(String adNetwork) {
		return getBooleanPreference(QA_PREVIEW_FILE, getAdChainKey(adNetwork), true);
	}

	/**
	 * Activating records the start time that expiry is measured from. Deactivating leaves the old
	 * time in place.
	 */
	public void setAdPreviewActivated(boolean activated) {
		if (activated) {
			recordAdPreviewActivationTime();
		}

		setBooleanPreference(AD_PREVIEW_PREFS_FILE, AD_PREVIEW_ACTIVATED_KEY, activated);
	}

	/**
	 * Expiry is checked first, so a lapsed activation is switched off and reads as false.
	 */
	public boolean isAdPreviewActivated() {
		clearExpiredAdPreview();
		return getBooleanPreference(AD_PREVIEW_PREFS_FILE, AD_PREVIEW_ACTIVATED_KEY, DEFAULT_FLAG);
	}

	private void clearExpiredAdPreview() {
		if (isAdPreviewExpired()) {
			setAdPreviewActivated(false);
			setAdPreviewEnabled(false);
		}
	}

	/**
	 * Expired when more than 600,000 ms have passed since activation. A start at T reads as
	 * expired at T+600,001 but not at T+600,000. A preview that was never activated has start 0,
	 * so it always counts as expired.
	 */
	private boolean isAdPreviewExpired() {
		long activationStartTime = getLongPreference(AD_PREVIEW_PREFS_FILE, AD_PREVIEW_ACTIVATION_START_TIME_KEY, 0);
		return System.currentTimeMillis() - AD_PREVIEW_TIMEOUT_MS > activationStartTime;
	}

	private void recordAdPreviewActivationTime() {
		setLongPreference(AD_PREVIEW_PREFS_FILE, AD_PREVIEW_ACTIVATION_START_TIME_KEY, System.currentTimeMillis());
	}

	public void setAdPreviewEnabled(boolean enabled) {
		setBooleanPreference(AD_PREVIEW_PREFS_FILE, AD_PREVIEW_ENABLED_KEY, enabled);
	}

	public boolean isAdPreviewEnabled() {
		// Same expiry reset as clearExpiredAdPreview, but it returns false directly instead of
		// reading the flag it just cleared.
		if (isAdPreviewExpired()) {
			setAdPreviewActivated(false);
			setAdPreviewEnabled(false);
			return false;
		}

		return getBooleanPreference(AD_PREVIEW_PREFS_FILE, AD_PREVIEW_ENABLED_KEY, DEFAULT_FLAG);
	}

	public void setAdPreviewShowParametersOnDeepLink(boolean showParametersOnDeepLink) {
		setBooleanPreference(AD_PREVIEW_PREFS_FILE, AD_PREVIEW_SHOW_PARAMETERS_ON_DEEP_LINK_KEY, showParametersOnDeepLink);
	}

	public boolean isAdPreviewShowParametersOnDeepLink() {
		return getBooleanPreference(AD_PREVIEW_PREFS_FILE, AD_PREVIEW_SHOW_PARAMETERS_ON_DEEP_LINK_KEY, DEFAULT_FLAG);
	}

	public void setAdPreviewShowScreenshotButton(boolean showScreenshotButton) {
		setBooleanPreference(AD_PREVIEW_PREFS_FILE, AD_PREVIEW_SHOW_SCREENSHOT_BUTTON_KEY, showScreenshotButton);
	}

	public boolean isAdPreviewShowScreenshotButton() {
		return getBooleanPreference(AD_PREVIEW_PREFS_FILE, AD_PREVIEW_SHOW_SCREENSHOT_BUTTON_KEY, DEFAULT_FLAG);
	}

	/**
	 * Whether the ad preview (capture) button is shown: the same flag as
	 * isAdPreviewShowScreenshotButton.
	 */
	public boolean isAdPreviewVisible() {
		return isAdPreviewShowScreenshotButton();
	}

	/**
	 * The button position is kept in ADMIN_FILE, not in the ad preview file. The defaults are 20
	 * for X and 50 for Y.
	 */
	public float getAdScreenshotButtonX() {
		return getFloatPreference(ADMIN_FILE, AD_PREVIEW_SCREENSHOT_BUTTON_X_KEY, 20);
	}

	public void setAdScreenshotButtonX(float value) {
		setFloatPreference(ADMIN_FILE, AD_PREVIEW_SCREENSHOT_BUTTON_X_KEY, value);
	}

	public float getAdScreenshotButtonY() {
		return getFloatPreference(ADMIN_FILE, AD_PREVIEW_SCREENSHOT_BUTTON_Y_KEY, 50);
	}

	public void setAdScreenshotButtonY(float value) {
		setFloatPreference(ADMIN_FILE, AD_PREVIEW_SCREENSHOT_BUTTON_Y_KEY, value);
	}

	/**
	 * Records only the size in the unit's size list and sets that unit and size's ad flag to true.
	 * The parameter pairs themselves are saved by saveQaPreviewParameters or
	 * setAdPreviewParameters. An empty size is derived from the unit, which must then be non-null.
	 */
	public void saveAdPreviewParameter(ArrayList<Pair<String, String>> parameters, Context context) {
		String size = VerveUtils.getPairValue(parameters, context.getString(R.string.qa_preview_size));
		String adUnit = VerveUtils.getPairValue(parameters, context.getString(R.string.qa_preview_adunit));

		if (TextUtils.isEmpty(size)) {
			size = getAdSizeValue(adUnit);
		}

		SharedPreferences qaPrefs = getQaPreferences();
		SharedPreferences.Editor qaEdit = qaPrefs.edit();
		String qaPrefsSizesKey = qaPreviewSizesCountKey(adUnit);
		int count = qaPrefs.getInt(qaPrefsSizesKey, 0);

		// A size already listed is not appended again, so the count only grows for new sizes. A
		// new size takes slot count and the count becomes count + 1.
		if (!containsQaPreviewSize(adUnit, size)) {
			qaEdit.putString(getQaPreviewSizeKey(adUnit, count), size);
			qaEdit.putInt(qaPrefsSizesKey, count + 1);
		}

		qaEdit.apply();
		setAdFlag(adUnit, size, true);
	}

	public void setAdPreviewParameters(ArrayList<Pair<String, String>> parameters) {
		savePreviewParameters(parameters, AD_PREVIEW_PARAMETERS_PREFIX_KEY);
	}

	/**
	 * The clear step always targets AD_PREVIEW_PARAMETERS_PREFIX_KEY, which is also the key that
	 * setAdPreviewParameters passes in. Pairs are stored as "first|second" under numbered keys
	 * from 0.
	 */
	private void savePreviewParameters(ArrayList<Pair<String, String>> parameters, String previewParameterKey) {
		clearAdPreviewParameters();

		if (parameters.size() > 0) {
			SharedPreferences.Editor edit = getAdPreviewPreferences().edit();
			int index = 0;
			for (Pair<String, String> pair : parameters) {
				edit.putString(String.format("%s_%s", previewParameterKey, index++), String.format("%s|%s", pair.first, pair.second));
			}
			edit.apply();
		}
	}

	/**
	 * Walks numbered keys from 0 and stops at the first empty slot, the same way the QA preview
	 * clear does.
	 */
	public void clearAdPreviewParameters() {
		SharedPreferences sp = getAdPreviewPreferences();
		SharedPreferences.Editor edit = sp.edit();

		int count = 0;

		String key = String.format("%s_%s", AD_PREVIEW_PARAMETERS_PREFIX_KEY, count++);

		String value = sp.getString(key, "");

		while (!TextUtils.isEmpty(value)) {
			edit.remove(key);
			key = String.format("%s_%s", AD_PREVIEW_PARAMETERS_PREFIX_KEY, count++);
			value = sp.getString(key, "");
		}

		edit.apply();
	}

	public ArrayList<Pair<String, String>> getAdPreviewParameters() {
		return readPreviewPairs(getAdPreviewPreferences(), AD_PREVIEW_PARAMETERS_PREFIX_KEY);
	}

	/**
	 * Opens the same private file that getPreferences would return for AD_PREVIEW_PREFS_FILE.
	 */
	public SharedPreferences getAdPreviewPreferences() {
		return VerveApplication.getInstance().getSharedPreferences(AD_PREVIEW_PREFS_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Reads numbered values until the first empty one and splits each on '|' with optional
	 * surrounding spaces. "k | v" gives ("k", "v"). "k" or "k|" gives ("k", null), because split
	 * drops a trailing empty part. "|v" gives ("", "v"). Three or more parts, as in "a|b|c", give
	 * (null, null).
	 */
	private ArrayList<Pair<String, String>> readPreviewPairs(SharedPreferences sp, String adPreviewParameterKey) {
		ArrayList<Pair<String, String>> parameters = new ArrayList<>();

		int count = 0;

		String key = String.format("%s_%s", adPreviewParameterKey, count++);

		String value = sp.getString(key, "");

		while (!TextUtils.isEmpty(value)) {
			String[] tuple = value.split("\\s*\\|\\s*");
			String first = null;
			String second = null;

			if (tuple.length == 2) {
				first = tuple[0];
				second = tuple[1];
			} else if (tuple.length == 1) {
				first = tuple[0];
			}

			parameters.add(new Pair<>(first, second));

			key = String.format("%s_%s", adPreviewParameterKey, count++);

			value = sp.getString(key, "");
		}
		return parameters;
	}

	public boolean isCssDiagnosticsActivated() {
		return getBooleanPreference(QA_PREVIEW_FILE, CSS_DIAGNOSTICS_ACTIVATED_KEY, false);
	}

	public void setCssDiagnosticsActivated(boolean activated) {
		setBooleanPreference(QA_PREVIEW_FILE, CSS_DIAGNOSTICS_ACTIVATED_KEY, activated);
	}

	public void setCssDiagnosticsUrl(String url) {
		setStringPreference(QA_PREVIEW_FILE, CSS_DIAGNOSTICS_URL_KEY, url);
	}

	public String getCssDiagnosticsUrl() {
		// Returns an empty string when no URL was set; getCssAutoRefreshUrl returns the same
		// value.
		return getStringPreference(QA_PREVIEW_FILE, CSS_DIAGNOSTICS_URL_KEY, "");
	}

	public String getCssAutoRefreshUrl() {
		return getCssDiagnosticsUrl();
	}

	/**
	 * Input that is not an integer, including null, stores 60. For example "30" stores 30 and
	 * "abc" stores 60, with a warning logged.
	 */
	public void setCssDiagnosticsRefreshTime(String time) {
		int refreshTime = 60;

		try {
			refreshTime = Integer.parseInt(time);
		} catch (NumberFormatException nfe) {
			VerveLogger.warnMessage("setCSSDiagnosRefreshTime: " + nfe.getMessage());
		}

		setIntPreference(QA_PREVIEW_FILE, CSS_DIAGNOSTICS_REFRESH_TIME_KEY, refreshTime);
	}

	public int getCssDiagnosticsRefreshTime() {
		// Defaults to 60 when nothing was stored.
		return getIntPreference(QA_PREVIEW_FILE, CSS_DIAGNOSTICS_REFRESH_TIME_KEY, 60);
	}

	/**
	 * The auto-refresh start flags are the refresh time in seconds.
	 */
	public int getCssAutoRefreshFlags() {
		return getCssDiagnosticsRefreshTime();
	}

	public void setCssAutoRefreshEnabled(boolean enabled) {
		setBooleanPreference(QA_PREVIEW_FILE, CSS_AUTO_REFRESH_ENABLED_KEY, enabled);
	}

	/**
	 * The auto-refresh enabled and restart flags both default to false.
	 */
	public boolean isCssAutoRefreshEnabled() {
		return getBooleanPreference(QA_PREVIEW_FILE, CSS_AUTO_REFRESH_ENABLED_KEY, false);
	}

	public void setCssAutoRefreshRestart(boolean restart) {
		setBooleanPreference(QA_PREVIEW_FILE, CSS_AUTO_REFRESH_RESTART_KEY, restart);
	}

	public boolean isCssAutoRefreshRestart() {
		return getBooleanPreference(QA_PREVIEW_FILE, CSS_AUTO_REFRESH_RESTART_KEY, false);
	}

	public boolean isCssDiagnosticsShowDeepLink() {
		return getBooleanPreference(QA_PREVIEW_FILE, CSS_DIAGNOSTICS_SHOW_DEEP_LINK_KEY, false);
	}

	public void setCssDiagnosticsShowDeepLink(boolean show) {
		setBooleanPreference(QA_PREVIEW_FILE, CSS_DIAGNOSTICS_SHOW_DEEP_LINK_KEY, show);
	}

	public void setAutoPlayEnabled(boolean enabled) {
		setBooleanPreference(AUTO_PLAY_CONFIG_KEY, AUTO_PLAY_ENABLED_KEY, enabled);
	}

	public boolean isAutoPlayEnabled() {
		return getBooleanPreference(AUTO_PLAY_CONFIG_KEY, AUTO_PLAY_ENABLED_KEY, false);
	}

	public void setAutoPlayShown(boolean shown) {
		setBooleanPreference(AUTO_PLAY_CONFIG_KEY, AUTO_PLAY_SHOWN_KEY, shown);
	}

	public boolean isAutoPlayShown() {
		return getBooleanPreference(AUTO_PLAY_CONFIG_KEY, AUTO_PLAY_SHOWN_KEY, false);
	}

	/**
	 * A missing key yields an empty array through the "[]" default. Malformed stored text throws
	 * JSONException to the caller.
	 */
	private static JSONArray readJsonArray(String fileName, String keyName) throws JSONException {
		SharedPreferences preferences = VerveApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return new JSONArray(preferences.getString(keyName, "[]"));
	}

	private static void saveJsonArray(String fileName, String keyName, JSONArray value) {
		SharedPreferences preferences = VerveApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();

		edit.putString(keyName, value.toString());
		edit.apply();
	}

	/**
	 * Keeps only the elements that are JSON objects. If the array holds other values, list
	 * positions no longer match array indexes.
	 */
	private static List<JSONObject> toJsonObjectList(JSONArray jsonArray) {
		List<JSONObject> objectList = new ArrayList<>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.optJSONObject(i);
			if (object != null) {
				objectList.add(object);
			}
		}
		return objectList;
	}

	/**
	 * Builds a new array without the object at pos; it is used where JSONArray.remove is
	 * unavailable. pos indexes the object-only list, and an out-of-range pos throws
	 * IndexOutOfBoundsException.
	 */
	private static JSONArray removeJsonItem(int pos, JSONArray jsonArray) {
		List<JSONObject> list = toJsonObjectList(jsonArray);
		list.remove(pos);
		JSONArray result = new JSONArray();
		for (JSONObject object : list) {
			result.put(object);
		}
		return result;
	}

	/**
	 * Strips slashes, backslashes, commas, braces and double quotes, so "a/b\"c" becomes "abc".
	 * The same stripping is applied on both store and lookup, so the two always compare the same
	 * text.
	 */
	private String sanitizeItemId(String itemId) {
		return itemId.replace("/", "").replace("\\", "").replace(",", "").replace("{", "").replace("}", "").replace("\"", "");
	}

}
