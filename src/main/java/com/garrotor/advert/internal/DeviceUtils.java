package com.garrotor.advert.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.security.NetworkSecurityPolicy;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.appnexus.opensdk.ResultCode;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdLog;
import com.garrotor.advert.Category;
import com.garrotor.advert.R;
import com.garrotor.advert.ServiceUtils;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.internal.properties.Dimensions;
import com.garrotor.advert.mediation.AppNexusExtras;
import com.garrotor.advert.mediation.DFPExtras;
import com.garrotor.advert.mediation.VerveExtras;
import com.garrotor.advert.permissions.PermissionHelper;
import com.garrotor.advert.settings.ConfigSettings;
import com.garrotor.advert.settings.ServiceLocator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * General utility class.
 */
public class DeviceUtils {

	private static Integer targetSdkCache;
	private static String userAgentCache;

	public enum RadioNetworkType {
		GSM("GSM"),
		GPRS("GPRS"),
		IDEN("iDEN"),
		RTTX1("1xRTT"),
		CDMA("CDMA"),
		TD_SCDMA("TD_SCDMA"),
		EDGE("EDGE"),
		UMTS("UMTS"),
		EVDO_0("EVDO revision 0"),
		EVDO_A("EVDO revision A"),
		EVDO_B("EVDO revision B"),
		HSPA("HSPA"),
		HSDPA("HSDPA"),
		HSPAP("HSPAP"),
		HSUPA("HSUPA"),
		EHRPD("eHRPD"),
		LTE("LTE"),
		UNKNOWN("Unknown Connection");

		private final String label;

		RadioNetworkType(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	@SuppressLint("SwitchIntDef")
	public static RadioNetworkType getRadioNetworkType(@NonNull Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null) {
			return RadioNetworkType.UNKNOWN;
		}

		// Types without a case here, such as newer radio technologies, report UNKNOWN.
		switch (manager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return RadioNetworkType.RTTX1;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return RadioNetworkType.CDMA;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return RadioNetworkType.EDGE;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return RadioNetworkType.EHRPD;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return RadioNetworkType.EVDO_0;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return RadioNetworkType.EVDO_A;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return RadioNetworkType.EVDO_B;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return RadioNetworkType.GPRS;
			case TelephonyManager.NETWORK_TYPE_GSM:
				return RadioNetworkType.GSM;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return RadioNetworkType.HSDPA;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return RadioNetworkType.HSPA;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return RadioNetworkType.HSPAP;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return RadioNetworkType.HSUPA;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return RadioNetworkType.IDEN;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return RadioNetworkType.LTE;
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return RadioNetworkType.TD_SCDMA;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return RadioNetworkType.UMTS;
			default:
				return RadioNetworkType.UNKNOWN;
		}
	}

	public static View createTestKeywordWarningView(@NonNull Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.test_keyword_warning_layout, null);
		layout.setId(R.id.verve_test_keyword_view);
		return layout;
	}

	/**
	 * Detect whether dark mode is enabled in system settings
	 */
	public static boolean isDarkModeEnabled(@NonNull Context context){
		// Before API 29 this always reports false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			try {
				return Configuration.UI_MODE_NIGHT_YES == (context.getResources().getConfiguration().uiMode
						& Configuration.UI_MODE_NIGHT_MASK);
			} catch (Throwable ignored) {

			}
		}
		return false;
	}

	/**
	 * Return the target SDK version of the app (default: 0)
	 */
	private static int getTargetSdkVersion(Context context) {
		// The cache is filled only on success, so a failed lookup is retried on the next call.
		// Until then 0 is returned, which makes the isTargeting checks report false.
		if (targetSdkCache == null) {
			try {
				ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
				targetSdkCache = appInfo.targetSdkVersion;
			} catch (Exception e) {
				// Not important
			}
		}

		if(targetSdkCache != null) {
			return targetSdkCache;
		}

		return 0;
	}

	/**
	 * Returns the visible rect (whether window is partially hidden or not)
	 */
	static Rect getVisibleFrame(Context context) {
		Rect visibleFrame = null;

		if (context instanceof android.app.Activity) {
			android.app.Activity activity = (android.app.Activity) context;
			visibleFrame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		}

		// The full screen size is used when the context is not an Activity or the frame is still
		// empty, for example before the first layout pass.
		if(visibleFrame == null || visibleFrame.right - visibleFrame.left == 0 || visibleFrame.bottom - visibleFrame.top == 0) {
			Point p = DeviceUtils.getScreenSize(context);
			visibleFrame = new Rect(0,0,p.x,p.y);
		}

		return visibleFrame;
	}

	static Point getScreenSize(Context context) {
		Point screenSize = new Point();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Without a window manager the size stays (0,0).
		if (windowManager != null) {
			windowManager.getDefaultDisplay().getSize(screenSize);
		}
		return screenSize;
	}

	public static boolean isTablet(Context context) {
		Resources resources = context.getResources();
		// An app-provided bool resource takes precedence. Otherwise LARGE and XLARGE screen
		// layouts both count as tablets, because XLARGE has a higher value than LARGE.
		int isTabletNameId = resources.getIdentifier("verve_is_tablet", "bool", context.getPackageName());
		if (isTabletNameId <= 0) {
			return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}
		return resources.getBoolean(isTabletNameId);
	}

	public static boolean hasLocationProvider(@NonNull Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return false;
		}
		return isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER) ||
				isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER);
	}

	/**
	 * Returns true when only the coarse location permission is granted (without the fine one),
	 * or when the network location provider is enabled while GPS is not.
	 */
	public static boolean isCoarseLocationOnly(Context context) {
		// Check #1: Location permissions
		boolean hasFinePermission = DeviceUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
		boolean hasCoarsePermission = DeviceUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");

		boolean isCoarsePermissionOnly = hasCoarsePermission && !hasFinePermission;

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isNetworkEnabled = isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
		boolean isGpsEnabled = isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER);

		// The result is true if either condition holds, so fine permission alone does not make
		// this false while GPS is off.
		return isCoarsePermissionOnly || (isNetworkEnabled && !isGpsEnabled);
	}

	/**
	 * Check whether at least one of the providers is available for current location-permissions.
	 *
	 * @param context Is mandatory for fetching the permissions and system location service.
	 * @return True if there is at least one allowed location source, otherwise False.
	 */
	public static boolean hasUsableLocationProvider(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean hasUsableLocationProvider = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && isProviderAllowed(context, locationManager,
				LocationManager.GPS_PROVIDER);
		// The network branch is checked on its own, so coarse permission is enough for it, even
		// without fine permission.
		hasUsableLocationProvider |= isProviderAllowed(context, locationManager, LocationManager.NETWORK_PROVIDER);
		return hasUsableLocationProvider;
	}

	/**
	 * Check whether there is connection enabled.
	 *
	 * @return True if it is enabled, otherwise False
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		// This returns true for any active network, even one that is still connecting.
		// isNetworkConnected also requires the connected state.
		android.net.NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Function returns a flag by the connection status (connected or disconnected).
	 * Method returns true only in case that active network info is not null and flagged as connected.
	 *
	 * @param context Used to get {@link NetworkInfo} from {@link ConnectivityManager}
	 * @return Returns true when connection is established, otherwise false.
	 */
	public static boolean isNetworkConnected(@NonNull Context context) {
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static File getNoBackupDir(Context context) {
		File noBackupDir;
		// Before API 21 this falls back to the regular files directory, which is not excluded from
		// backup.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			noBackupDir = context.getFilesDir();
		} else {
			noBackupDir = context.getNoBackupFilesDir();
		}

		return noBackupDir;
	}

	public static File getFilesDirectory(Context context){
		return context.getFilesDir();
	}

	/**
	 * Returns accuracy limit from both settings (meters) - SDK configured and provided by the app
	 *
	 * @return value > -1 if any of settings is set
	 */
	public static int getLocationAccuracyLimit(@Nullable Context context) {
		if (context == null) {
			return -1;
		}

		// The SDK configuration wins over the app's integer resource, and -1 means neither is set.
		// For example, SDK -1 and app 3 gives 3, while SDK 2 and app 3 gives 2.
		int sdkAccuracyLimit = NotificationStoreProvider.getConfig().getLocationConfig().getAccuracyLimit();
		int accuracyLimit = getIntegerSetting(context, "verve_sdk_location_accuracy_limit", -1);

		if (sdkAccuracyLimit < 0 && accuracyLimit < 0) {
			return -1;
		}

		if (sdkAccuracyLimit > -1) {
			return sdkAccuracyLimit;
		} else if (accuracyLimit > -1){
			return accuracyLimit;
		} else {
			return -1;
		}
	}

	public static void showIntegrationErrorNotification(Context context){
		if (!areNotificationsEnabled(context)) {
			return;
		}

		String errorMessage = String.format(context.getString(R.string.other_integration_error_text), context.getString(R.string.other_getting_started_link));
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if(notificationManager != null){
			ensureNotificationChannel(context, notificationManager);

			NotificationCompat.Builder notiBuilder =
					new NotificationCompat.Builder(context, "verve_adsdk_channel_id")
							.setContentTitle(context.getString(R.string.other_verve_ad_sdk_integration))
							.setContentText(errorMessage)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(errorMessage));

			notiBuilder.setSmallIcon(R.drawable.verve_ad_sdk_icon);

			Uri uri = Uri.parse(context.getString(R.string.other_getting_started_link));
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, uri), PendingIntent.FLAG_UPDATE_CURRENT);

			notiBuilder.setContentIntent(pIntent);
			Notification noti = notiBuilder.build();
			applyNotificationDefaults(context, noti);

			// This id is fixed, so a repeated error replaces the earlier notification instead of
			// stacking. It is distinct from the 444555 used by showIntegrationNotification.
			notificationManager.notify(777999, noti);
		}
	}

	public static float getBatteryLevelOrDefault(Context context) {
		try {
			// The battery intent is sticky, so registering with a null receiver just reads the
			// last broadcast. The value 10 is returned only on an exception. A missing intent
			// yields -1 from getBatteryPercent instead.
			return (float) getBatteryPercent(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
		} catch (Exception e) {
			return 10;
		}
	}

	public static double getBatteryLevel(@NonNull Context context) {
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return getBatteryPercent(batteryIntent);
	}

	public static boolean isTargetingLollipop(Context context) {
		// Both the device and the app's target SDK must be at least the given level. An unknown
		// target (0) fails this check.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
				getTargetSdkVersion(context) >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isAdvertisingDisabled(@NonNull Context context){
		// This returns true exactly when the configuration disables advertising for this device
		// and target level.
		return isAdvertisingDisabled(context, NotificationStoreProvider.getConfig());
	}

	public static boolean isTargetingMarshmallow(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				getTargetSdkVersion(context) >= Build.VERSION_CODES.M;
	}

	@Nullable
	public static synchronized String getAppLabel(Context context) {
		try {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
			// The label of the first launcher activity belonging to this package is used. Returns
			// null if there is none or the query fails.
			for (ResolveInfo app : apps) {
				if (app.activityInfo.packageName.equals(context.getPackageName())) {
					return app.activityInfo.loadLabel(context.getPackageManager()).toString();
				}
			}
		} catch (Exception ignore) {
			// Not important
		}

		return null;
	}

	public static synchronized int getAppVersionCode(@NonNull Context context) {
		int sdkVersionCode = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Returns -1 if the package lookup fails.
			sdkVersionCode = packageInfo.versionCode;
		} catch (Exception e) {
			// Not important
		}

		return sdkVersionCode;
	}

	public static boolean isDebuggable(@NonNull Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Create string of user-agent value
	 *
	 * @param context The context
	 * @return user-agent
	 */
	public static String buildSdkUserAgent(@NonNull Context context) {

		String appLabel = getAppLabel(context);
		if (TextUtils.isEmpty(appLabel)) {
			appLabel = "Unknown";
		}

		String packageName = context.getPackageName();

		String versionName = "Unknown";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = pInfo.versionName;
		} catch (Exception ignore) {
		}

		// This produces something like "Label/1.2 (pkg) Android/10 SDK/v3.8.1 (US, DE)". The SDK
		// version is fixed in code and does not come from package metadata.
		return String.format(Locale.US, "%1$s/%2$s (%3$s) Android/%4$s SDK/v%5$s (%6$s)",
				appLabel, versionName, packageName, DeviceUtils.getOsVersion(), "3.8.1", DeviceUtils.getCountryCodes());
	}

	/**
	 * Returns your network type code:
	 * -1 - no connectivity service or unrecognized network type
	 * 0 - not connected or network capabilities unavailable
	 * 1 - WiFi network
	 * 2 - mobile network
	 */
	public static int getNetworkTypeCode(@NonNull Context context) {
		int typeCode = -1;

		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {

			// First: Check if there is connected network
			boolean isConnected;
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
			// Second: Get the type
			if (isConnected) {
				// Below API 23 the legacy network type is used. Any type other than Wi-Fi, mobile
				// or mobile DUN leaves the code at -1.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					@SuppressWarnings("deprecation") int type = activeNetworkInfo.getType();

					switch (type) {
						case ConnectivityManager.TYPE_WIFI:
							typeCode = 1;
							break;
						case ConnectivityManager.TYPE_MOBILE:
							typeCode = 2;
							break;
						case ConnectivityManager.TYPE_MOBILE_DUN:
							typeCode = 2;
							break;

					}
					return typeCode;
				}

				// For SDK >= 23
				Network activeNetwork = connectivityManager.getActiveNetwork();
				// If the active network or its capabilities are missing, the code falls through to
				// 0. If capabilities exist but show neither Wi-Fi nor cellular transport, -1 is
				// returned.
				if (activeNetwork != null) {
					NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);
					if (caps != null) {
						if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
							return 1;
						} else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
							return 2;
						}
						return typeCode;
					}
				}
			}

			// Not connected, or no network capabilities available
			typeCode = 0;
		}

		return typeCode;
	}

	public static boolean areNotificationsEnabled(@Nullable Context context) {
		if (context != null) {

			// If the app defines the mute resource, it overrides the remote throttle setting
			// entirely. A null context counts as enabled.
			if(hasBoolResource(context, "verve_sdk_mute_notifications")) {
				return !getBooleanSetting(context, "verve_sdk_mute_notifications", false);
			}

			return NotificationStoreProvider.getConfig().getNotificationsConfig().isEnabled();
		}

		return true;
	}

	public static boolean isLocationRequestEnabled(@Nullable Context context) {
		if (context != null) {
			// The request is enabled unless the app defines this bool resource as false.
			boolean isRequestEnabled = hasBoolResource(context, "verve_sdk_default_location_permission_request") ?
					getBooleanSetting(context, "verve_sdk_default_location_permission_request", true): true;
			return isRequestEnabled;
		}
		return true;
	}

	public static boolean isStorageRequestEnabled(@Nullable Context context) {
		if (context != null) {
			// The request is enabled unless the app defines this bool resource as false.
			boolean isRequestEnabled = hasBoolResource(context, "verve_sdk_default_storage_permission_request") ?
					getBooleanSetting(context, "verve_sdk_default_storage_permission_request", true): true;
			return isRequestEnabled;
		}
		return true;
	}

	/**
	 * Check Android version to be Android 7.0+ (24+)
	 *
	 * @return	True if Android 7.0+
	 */
	public static boolean isAndroidNougatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	/**
	 * Shows an implementation error dialog when the app is debuggable.
	 * @param context	Have to be activity context
	 * @return True if the app is debuggable
	 */
	public static boolean showImplementationErrorDialog(@NonNull Context context, String where){
		boolean isDebuggable = DeviceUtils.isDebuggable(context);

		if (isDebuggable) {
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.other_implementation_error))
					.setMessage(context.getString(R.string.other_must_use_activity_context, where))
					.create()
					.show();
		}

		return isDebuggable;
	}

	private static void checkReservedKeyword(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}

		final String[] RESERVED_WORDS = {"ad_keyword", "ad_width", "ad_height"};

		for (String reserved : RESERVED_WORDS) {
			if (!reserved.equals(keyword) && reserved.equals(keyword.toLowerCase(Locale.US))) {
				return;
			}
		}
	}

	private static boolean isValidUrl(String url) {
		try {
			// A string must both parse as a URL and convert to a URI. For example, a string
			// containing a space can pass the first step but fails the second.
			URL u = new URL(url);
			u.toURI(); // Throws URISyntaxException
			return true;
		} catch (MalformedURLException e) {
			return false;
		} catch (URISyntaxException e) {
			return false;
		}
	}

	private static int getDefaultLocationAccuracy(){
		return DeviceUtils.getLocationAccuracyLimit(getSdkContext());
	}

	private static boolean isLetter(int chr) {
		return (chr >= 'a' && chr <= 'z') || (chr >= 'A' && chr <= 'Z');
	}

	private static boolean isDigit(int chr) {
		return chr >= '0' && chr <= '9';
	}

	private static boolean isUnreservedChar(int b) {
		// ALPHA / DIGIT / "-" / "." / "_" / "~"
		return isLetter(b) || isDigit(b) ||
				('-' == b || '.' == b || '_' == b || '~' == b);
	}

	/**
	 * Returns string by given name.
	 */
	@Nullable
	public static synchronized String getStringResource(Context context, String name) {
		Resources resources = context.getResources();
		// getIdentifier returns 0 for an unknown name, so a missing resource yields null.
		int resourceId = resources.getIdentifier(name, "string", context.getPackageName());
		if (resourceId > 0) {
			return resources.getString(resourceId);
		}
		return null;
	}

	/**
	 * Returns whether a boolean resource with given name exists.
	 */
	public static boolean hasBoolResource(@NonNull Context context, @NonNull String name) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier(name, "bool", context.getPackageName());
		return resourceId > 0;
	}

	/*
	 * Creates and shows provided notification (built from resources).
	 */
	public static void showIntegrationNotification(@NonNull Context context, String errorMsg) {
		if (!areNotificationsEnabled(context)) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}

		ensureNotificationChannel(context, notificationManager);

		NotificationCompat.Builder notiBuilder =
				new NotificationCompat.Builder(context, "verve_adsdk_channel_id")
						.setContentTitle(context.getString(R.string.other_verve_ad_sdk_integration))
						.setContentText(errorMsg)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(errorMsg));

		notiBuilder.setSmallIcon(R.drawable.verve_ad_sdk_icon);

		Intent viewIntent = new Intent();
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notiBuilder.setContentIntent(pIntent);

		Notification noti = notiBuilder.build();
		applyNotificationDefaults(context, noti);

		// This id is fixed, so each call replaces the previous integration notification.
		notificationManager.notify(444555, noti);
	}

	/**
	 * Reads the content of classpath resource.
	 */
	public static String readClasspathResource(String fileName) {
		try {
			InputStream is = DeviceUtils.class.getClassLoader().getResourceAsStream(fileName);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			// Any failure, including a missing resource, returns null instead of throwing.
			return new String(buffer, "UTF-8");

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the content of assets file.
	 */
	public static String readAssetFile(Context context, String assetFilename) {
		AssetManager manager = context.getAssets();
		try {
			InputStream is = manager.open(assetFilename);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();

			// Any failure, including a missing asset, returns null instead of throwing.
			return new String(buffer, "UTF-8");

		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * Returns concatenated locales codes found in device.
	 */
	public static String getCountryCodes() {
		StringBuilder builder = new StringBuilder();

		List<String> countriesList = getLocaleCountries();
		int counter = 0, countriesListSize = countriesList.size();

		for (String countryCode : countriesList) {
			// The separator is added between entries only, so [US, DE] becomes "US, DE" with no
			// trailing comma.
			counter++;
			builder.append(countryCode);
			if (counter < countriesListSize) {
				builder.append(", ");
			}
		}

		return builder.toString();
	}

	/**
	 * Check Android to be Android Q (10, API-29) or later
	 *
	 * @return	True if Android Q or later
	 */
	public static boolean isAndroidQOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	/*
	 * Returns HTML formatted string.
	 */
	static Spanned fromHtmlText(String htmlText) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
		}

		@SuppressWarnings("deprecation")
		Spanned fromHtml = Html.fromHtml(htmlText);
		return fromHtml;
	}

	/*
	 * Returns pixels for DIPs
	 */
	public static int dpToPixels(Context context, float dps) {
		// The result is truncated toward zero. For example, 10 dp at density 1.5 gives 15, and 1
		// dp at 0.75 gives 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
	}

	/*
	 * Returns DIPs for pixels
	 */
	public static int pixelsToDp(Context context, int pixels) {
		// The result is truncated toward zero. For example, 100 px at density 2.625 gives 38.
		return (int) ((pixels) / context.getResources().getDisplayMetrics().density);
	}

	/*
	 * Returns boolean flag whether string is null or only whitespaces.
	 */
	public static boolean isBlank(String string) {
		// Both null and the empty string count as blank.
		if (string != null) {
			for (int i = 0; i < string.length(); i++) {
				if (!Character.isWhitespace(string.charAt(i))) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Clamps the given position so that the given dimensions fit within the given bounds.
	 */
	public static boolean clampPositionWithin(int pos[], Dimensions pDims, Dimensions bounds) {
		// If the item cannot fit at all, false is returned and pos is left untouched. Because the
		// size never exceeds the bounds past this point, shifting back can never push the position
		// below zero.
		if (pDims.getWidth() > bounds.getWidth() || pDims.getHeight() > bounds.getHeight()) {
			return false;
		}

		int w = pDims.getWidth();
		int h = pDims.getHeight();

		if (pos[0] < 0) {
			pos[0] = 0;
		} else if (pos[0] + w > bounds.getWidth()) {
			// This shifts back by the overflow. For example, with a bound of 100, a width of 30
			// and x = 80, the overflow is 10, so x becomes 70.
			int deltaX = pos[0] + w - bounds.getWidth();
			pos[0] -= deltaX;
		}

		if (pos[1] < 0) {
			pos[1] = 0;
		} else if (pos[1] + h > bounds.getHeight()) {
			int deltaY = pos[1] + h - bounds.getHeight();
			pos[1] -= deltaY;
		}

		return true;
	}

	/*
	 * Returns flag whether cleartext traffic is allowed by the network security policy
	 */
	@SuppressLint("NewApi")
	public static boolean isCleartextTrafficAllowed() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
				// False is returned only when cleartext is blocked globally and at least one of
				// the two hosts is also blocked, so a per-domain exception for both hosts still
				// allows it. Any failure in the policy lookup counts as allowed.
				if (!policy.isCleartextTrafficPermitted()) {
					if(!policy.isCleartextTrafficPermitted("adserver.example") ||
							!policy.isCleartextTrafficPermitted("content.example")) {
						return false;
					}
				}
			} catch (Exception ignore) { }
		}
		return true;
	}

	private static double roundDouble(double value, int places) {
		try {
			// The string is parsed back so the zeroed tail disappears, for example 12.34000
			// becomes 12.34. If the string cannot be parsed, the unrounded value is returned.
			return Double.parseDouble(formatDouble(value, places));
		}
		catch (NumberFormatException e){
		}
		return value;
	}

	@Nullable
	public static Context getSdkContext() {
		Context context = null;
		try {
			// Any exception from the SDK lookup results in null.
			context = VerveAdSDK.getContext();
		} catch (Exception e) {
		}
		return context;
	}

	/**
	 * Detects if a host is specified in the HTTP proxy settings
	 * @return true if network connection is through proxy, false otherwise
	 */
	public static boolean isProxyConfigured(){
		return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
	}

	/**
	 * Detect if the given activity is in the 'multi window mode'.
	 * @param activity The activity to detect the mode from.
	 * @return true if the activity is in an 'multi-window' Android 7.0+ mode.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	public static boolean isInMultiWindow(@Nullable Activity activity) {
		return activity != null
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				&& activity.isInMultiWindowMode();
	}

	/**
	 * Validates URL string.
	 *
	 * @param urlString where the string is URL
	 * @return Validated string or null if not valid.
	 */
	@Nullable
	public static String getUrlOrNull(@Nullable final String urlString) {

		return getValidUrlOrDefault(urlString, null);

	}

	public static String readRawResource(Context context, int resId) {
		InputStream inputStream = context.getResources().openRawResource(resId);
		if (null == inputStream) {
			throw new IllegalArgumentException("Cannot find template: " + resId);
		}

		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

			String line = null;
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, ends with '\n', and CRLF endings come out as LF.
				builder.append(line).append('\n');
			}

		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		} finally {
			// Closing the reader also closes the underlying stream, so the second close is only a
			// fallback whose failure is ignored.
			if (null != reader) {
				try {
					reader.close();
				} catch (Exception ignore) {
				}
			}
			try {
				inputStream.close();
			} catch (Exception ignore) {
			}
		}

		return builder.toString();
	}

	@NonNull
	public static List<String> getLocaleCountries(){
		// The default locale's country always comes first. Later entries that repeat it are
		// skipped, but repeats among the other entries are kept. For example, default US with the
		// list [en-US, de-DE, fr-DE] gives [US, DE, DE].
		String defaultLanguageCountry = Locale.getDefault().getCountry();
		List<String> countriesList = new ArrayList<>();
		countriesList.add(defaultLanguageCountry);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return countriesList;
		} else {
			LocaleList localeList = LocaleList.getDefault();
			int localeListSize = localeList.size();

			for (int i = 0; i < localeListSize; i++) {
				Locale locale = localeList.get(i);
				if (locale != null) {
					String localeCountry = locale.getCountry();
					if (!defaultLanguageCountry.equals(localeCountry)) {
						countriesList.add(localeCountry);
					}
				}
			}

			return countriesList;
		}
	}

	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}

	/*
	 * Returns URL-encoded version of a String.
	 */
	@NonNull
	public static String urlEncode(@NonNull String text) {

		if (TextUtils.isEmpty(text)) {
			return text;
		}

		try {
			byte[] rawdata = text.getBytes("UTF-8");
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(rawdata.length);
			boolean outputDirty = false;

			for (byte b : rawdata) {

				if (b < 0) {
					b = (byte) (b + 256);
				}

				// Only ASCII letters, digits and "-._~" pass through unchanged. Every other byte
				// is percent-escaped on its own, so a space becomes "%20" and a two-byte UTF-8
				// character becomes two escapes.
				if (isUnreservedChar(b)) {
					buffer.write(b);
				} else {
					// UTF-8: Escape this byte
					buffer.write((byte) '%');

					// The 0xF mask keeps each nibble in 0..15 even though a negative byte
					// sign-extends when shifted. For example, byte 0xC3 (-61) gives C and 3, so it
					// is written as "%C3".
					char hex1 = Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16));
					char hex2 = Character.toUpperCase(Character.forDigit(b & 0xF, 16));
					buffer.write(hex1);
					buffer.write(hex2);

					outputDirty = true;
				}
			}

			// When nothing was escaped, the original string instance is returned rather than a
			// rebuilt copy.
			return outputDirty ? new String(buffer.toByteArray(), "UTF-8") : text;
		} catch (Exception ignore) {
			return "";
		}
	}

	/**
	 * Reads all the data from a stream.
	 *
	 * @param inputStream The stream to be read.
	 * @return the given stream's content.
	 * @throws IOException If the input stream throws an exception.
	 */
	static String readStream(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuilder builder = new StringBuilder();

		String line;
		while ((line = reader.readLine()) != null) {
			builder.append(line).append("\n");
		}

		// The caller's stream is closed here on success, so it cannot be reused afterwards.
		reader.close();

		return builder.toString();
	}

	/**
	 * Returns whether time of last {@link AdConfig} call was expired
	 */
	public static boolean isConfigExpired(@NonNull Context context, @NonNull AdConfig config) {
		ServiceLocator serviceLocator = NotificationStoreProvider.getServiceLocator(context);
		if(serviceLocator != null) {
			ConfigSettings configSettings = serviceLocator.getConfigSettings(context);
			if (configSettings != null) {
				long lastConfigCall = configSettings.getLastConfigCall();
				// A stored value of 0 means no config call was ever recorded, which counts as
				// expired. Otherwise the config expires once the timeout has passed, for example
				// last 1000 plus timeout 60000 is expired after 61000 ms. Without a service
				// locator or settings, the config is never reported as expired.
				return lastConfigCall == 0 || (lastConfigCall + config.getRefreshConfig().getInterval() < System.currentTimeMillis());
			}
		}
		return false;
	}

	/*
	 * Returns flag whether there is any activity to handle provided Intent
	 */
	public static boolean isIntentResolvable(Context context, Intent intent) {
		List<ResolveInfo> results = context.getPackageManager().queryIntentActivities(intent, 0);
		return !results.isEmpty();
	}

	/**
	 * String contains string from input String array.
	 */
	public static boolean containsString(String string, String[] list) {
		// A null string is never found.
		if (string == null) {
			return false;
		}

		for (String str : list) {
			if (str.equals(string)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns flag whether hardware acceleration is set for the activity (in its window or in its declaration).
	 */
	public static boolean isHardwareAccelerated(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}

		Window window = activity.getWindow();
		if (window != null) {
			WindowManager.LayoutParams windowParams = window.getAttributes();
			// The window's runtime flags are checked before the manifest declaration. A failed
			// manifest lookup reports false.
			if ((windowParams.flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0) {
				return true;
			}
		}

		try {
			PackageManager pm = activity.getPackageManager();
			if ((pm.getActivityInfo(activity.getComponentName(), 0).flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Returns string time parsed to Date object
	 */
	public static Date parseHttpDate(String httpDate) {
		try {
			// An English locale keeps day and month names parseable on any device locale. A new
			// formatter is created per call because SimpleDateFormat is not thread-safe. Returns
			// null on any parse failure.
			SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
			return formatter.parse(httpDate);
		} catch (Exception e) {
		}

		return null;
	}

	public static void scheduleLocalNotification(Context context, String text, Date time) {
		LocalNotificationScheduler.scheduleNotification(context, text, time);
	}

	public static boolean isProviderAllowed(Context context, LocationManager locationManager, String provider) {
		boolean hasFineLocationPermission = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		boolean hasCoarseLocationPermission = hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

		boolean isAllowed;

		// Fine permission with the GPS provider is satisfied by either provider being enabled. The
		// network provider needs coarse permission and an enabled network provider. Every other
		// combination is refused.
		if (hasFineLocationPermission && LocationManager.GPS_PROVIDER.equals(provider)) {
			// As long as one of the localization methods is enabled, we return success
			isAllowed = locationManager != null && (
					isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER) ||
							isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER));
		} else if (hasCoarseLocationPermission && LocationManager.NETWORK_PROVIDER.equals(provider)) {
			isAllowed = locationManager != null && isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
		} else {
			isAllowed = false;
		}

		return isAllowed;
	}

	/**
	 * This also absorbs a null manager, because the resulting NullPointerException is caught and
	 * read as "disabled". Callers such as isCoarseLocationOnly rely on this.
	 */
	private static boolean isProviderEnabled(LocationManager locationManager, String source) {
		try {
			return locationManager.isProviderEnabled(source);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Checks the contents of a container and returns true if the requested
	 * String exists (ignoring case).
	 *
	 * @param container  the collection to check against
	 * @param soughtFor  the object to sought for
	 * @return true if soughtFor is found in container, false otherwise
	 */
	public static boolean containsIgnoreCase(@NonNull List<String> container, @NonNull String soughtFor) {
		// Matching ignores case, so "Foo" matches "foo".
		for (String element : container) {
			if (soughtFor.equalsIgnoreCase(element)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasPermission(Context context, String permission) {
		try {
			// Any exception is read as not granted.
			return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		} catch (Throwable t) {
			return false;
		}
	}

	public static void deleteRecursively(File file) {
		if (file != null) {
			try {
				// Children are deleted before their directory, since a directory must be empty to
				// delete. Failures are ignored.
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					if (files != null) {
						for (File f : files) {
							deleteRecursively(f);
						}
					}
				}
				file.delete();
			} catch (Exception e) {
				// Not important
			}
		}
	}

	/**
	 * Creates user agent string compatible with webkit.
	 */
	static String getWebViewUserAgent() {
		// The agent is built once and cached for the process. Later locale or system changes are
		// not reflected.
		if (!TextUtils.isEmpty(userAgentCache)) {
			return userAgentCache;
		}

		Locale locale = Locale.getDefault();
		StringBuffer buffer = new StringBuffer();

		// Add version
		final String version = Build.VERSION.RELEASE;
		if (version.length() > 0) {
			buffer.append(version);
		} else {
			// default to "1.0"
			buffer.append("1.0");
		}

		buffer.append("; ");

		final String language = locale.getLanguage();

		if (language != null) {
			buffer.append(language.toLowerCase(Locale.US));
			final String country = locale.getCountry();

			if (country != null) {
				buffer.append("-");
				buffer.append(country.toLowerCase(Locale.US));
			}
		} else {
			// default to "en"
			buffer.append("en");
		}

		// add the model for the release build
		if ("REL".equals(Build.VERSION.CODENAME)) {
			final String model = Build.MODEL;

			if (model.length() > 0) {
				buffer.append("; ");
				buffer.append(model);
			}
		}

		String id = Build.ID;

		if (id.length() > 0) {
			buffer.append(" Build/");
			buffer.append(id);
		}

		userAgentCache = String.format(
				"Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1", buffer);

		return userAgentCache;
	}

	/**
	 * Creates a new Map having all the keys converted to lower case.
	 *
	 * @param params Original params
	 * @return Params with small capitals
	 */
	public static Map<String, String> lowerCaseKeys(Map<String, String> params) {
		if (params == null) {
			return null;
		} else {
			Map<String, String> lowerParams = new HashMap<>();
			// Keys that differ only in case collapse into one entry, and which value survives
			// depends on HashMap iteration order. Null and empty keys are copied unchanged.
			for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				checkReservedKeyword(key);
				if (!TextUtils.isEmpty(key)) {
					key = key.toLowerCase(Locale.US);
				}
				lowerParams.put(key, entry.getValue());
			}
			return lowerParams;
		}
	}

	/*
	 * @return boolean resource value or default value for provided name
	 */
	public static synchronized boolean getBooleanSetting(Context context, String name, boolean defaultValue) {
		Resources resources = context.getResources();

		// A missing bool resource returns the given default.
		int resourceId = resources.getIdentifier(name, "bool", context.getPackageName());
		if (resourceId > 0) {
			return resources.getBoolean(resourceId);
		}

		return defaultValue;
	}

	/*
	 * @return discrete numeric or default value for provided name.
	 */
	public static int getIntegerSetting(Context context, String name, int defaultValue) {
		Resources resources = context.getResources();

		// A missing integer resource returns the given default.
		int resourceId = resources.getIdentifier(name, "integer", context.getPackageName());
		if (resourceId > 0) {
			return resources.getInteger(resourceId);
		}

		return defaultValue;
	}

	public static ResultCode toResultCode(AdError adError) {
		ResultCode resultCode = ResultCode.INTERNAL_ERROR;

		// Errors not listed here keep INTERNAL_ERROR.
		switch (adError.getError()) {
			case NETWORK_ERROR:
				resultCode = ResultCode.NETWORK_ERROR;
				break;
			case BAD_RESPONSE:
				resultCode = ResultCode.INTERNAL_ERROR;
				break;
			case INVALID_REQUEST:
				resultCode = ResultCode.INVALID_REQUEST;
				break;
			case CANCELED:
				resultCode = ResultCode.INTERNAL_ERROR;
				break;
		}

		return resultCode;
	}

	public static String getAppNexusPartnerKeyword(Context context,
											   String placementId,
											   AppNexusExtras appNexusExtras) {

		String partnerKeyword = appNexusExtras.getPartnerKeyword();
		// If the extras have no partner keyword, the app-wide keyword is used. Both may be empty,
		// and the result is returned as-is after logging.
		if (TextUtils.isEmpty(partnerKeyword)) {
			// No partner keyword in the extras, fall back to the app's one
			AdLog.logDebug(context.getString(R.string.warning_appNexus_partnerKeywordEmpty, placementId));
			partnerKeyword = ServiceUtils.getPartnerKeyword(context);
			if (TextUtils.isEmpty(partnerKeyword)) {
				//The banner was added without any partner keyword
				AdLog.logError(context.getString(R.string.error_appNexus_partnerKeywordEmpty, placementId));
			}
		}
		return partnerKeyword;
	}

	public static String getMoPubKeyword(Context context,
									 String adId,
									 Map<String, String> keywords,
									 VerveExtras verveExtras) {

		String mopubKeyword;
		// A missing key returns null without trying any fallback. A present but empty value falls
		// back first to the extras and then to the app keyword.
		if(!keywords.containsKey("ad_keyword")) {
			AdLog.logDebug(context.getString(R.string.warning_moPub_adKeywordMissing, adId));
			mopubKeyword = null;
		} else {
			mopubKeyword = keywords.get("ad_keyword");
			if (TextUtils.isEmpty(mopubKeyword)) {
				AdLog.logDebug(context.getString(R.string.warning_moPub_adKeywordMissing, adId));

				mopubKeyword = verveExtras.getPartnerKeyword();
				if(TextUtils.isEmpty(mopubKeyword)) {
					AdLog.logDebug(context.getString(R.string.warning_moPub_localPartnerKeywordEmpty, adId));

					mopubKeyword = ServiceUtils.getPartnerKeyword(context);
					if (TextUtils.isEmpty(mopubKeyword)) {
						//The banner was added without any partner keyword
						AdLog.logError(context.getString(R.string.error_moPub_allPartnerKeywordsEmpty, adId));
					}
				}
			}
		}
		return mopubKeyword;
	}

	public static String getDfpPartnerKeyword(Context context,
										  String placementId,
										  DFPExtras dfpExtras) {

		String partnerKeyword = dfpExtras.getPartnerKeyword();
		// If the extras have no partner keyword, the app-wide keyword is used. Both may be empty,
		// and the result is returned as-is after logging.
		if (TextUtils.isEmpty(partnerKeyword)) {
			// No partner keyword in the extras, fall back to the app's one
			AdLog.logDebug(context.getString(R.string.warning_dfp_partnerKeywordEmpty, placementId));
			partnerKeyword = ServiceUtils.getPartnerKeyword(context);
			if (TextUtils.isEmpty(partnerKeyword)) {
				//The banner was added without any partner keyword
				AdLog.logError(context.getString(R.string.error_dfp_allPartnerKeywordsEmpty, placementId));
			}
		}
		return partnerKeyword;
	}

	public static VerveExtras getVerveExtras(Context context,
										 String placementId,
										 Map<String, Object> localExtras) {
		if(localExtras == null) {
			AdLog.logInfo(context.getString(R.string.info_moPub_localExtrasMissing, placementId));

			VerveExtras verveExtras = VerveExtras.emptyExtras();
			verveExtras.setCategory(Category.NEWS_AND_INFORMATION);
			return verveExtras;
		}  else {
			VerveExtras verveExtras;
			// Extras under this key are used only if they are a VerveExtras instance. Any other
			// type is replaced with empty extras. Either way, a missing category defaults to news
			// and information.
			Object verveAdNetworkExtras = localExtras.get("Verve Ad Network");
			if (verveAdNetworkExtras instanceof VerveExtras) {
				verveExtras = (VerveExtras) verveAdNetworkExtras;
			} else {
				AdLog.logInfo(context.getString(R.string.info_moPub_moPubExtrasMissing, placementId));
				verveExtras = VerveExtras.emptyExtras();
			}

			if(verveExtras.getCategory() == null) {
				AdLog.logInfo(context.getString(R.string.info_mediation_categoryNotSet, placementId));
				verveExtras.setCategory(Category.NEWS_AND_INFORMATION);
			}

			return verveExtras;
		}
	}

	static String formatDouble(double number, int dec) {
		String numString = String.valueOf(number);
		if(dec < 0) {
			return numString;
		}

		StringBuilder value = new StringBuilder(numString);
		int len = numString.length();

		int dot = numString.indexOf('.');

		if(dot > -1) {
			// Zero out every digit after the allowed number of decimals
			int decimals = 0;
			// Each character after the dot is counted, and those past the allowed count are
			// replaced with '0'. With dec 2, "12.34567" becomes "12.34000". This truncates rather
			// than rounds, so 12.349 also gives 12.34.
			while (++dot < len) {
				if(++decimals > dec) {
					value.setCharAt(dot, '0');
				}
			}
		}

		return value.toString();
	}

	static float roundFloat(float number, int dec) {
		if(dec < 0) {
			return number;
		}

		// The result is the larger of the reported accuracy and a floor that shrinks tenfold for
		// each extra decimal. With dec 3, an accuracy of 20 becomes 111, while 500 stays 500.
		// Values of dec above 8 fall through and are returned unchanged.
		switch (dec) {
			case 0:
				return maxFloat(number, 111000);
			case 1:
				return maxFloat(number, 11100);
			case 2:
				return maxFloat(number, 1110);
			case 3:
				return maxFloat(number, 111);
			case 4:
				return maxFloat(number, 11.1f);
			case 5:
				return maxFloat(number, 1.11f);
			case 6:
				return maxFloat(number, 0.111f);
			case 7:
				return maxFloat(number, 0.0111f);
			case 8:
				return maxFloat(number, 0.00111f);
		}

		return number;
	}

	public static Location roundLocation(Location location, int accuracyLimit) {
		if(location == null) {
			return null;
		}

		if(accuracyLimit < 0) {
			return location;
		}

		// The copy is modified so the caller's Location keeps its original coordinates. A negative
		// limit returns the same instance, not a copy.
		Location changedLocation = new Location(location);
		float providedAccuracy = location.getAccuracy(); // meters
		changedLocation.setLatitude(roundDouble(location.getLatitude(), accuracyLimit));
		changedLocation.setLongitude(roundDouble(location.getLongitude(), accuracyLimit));
		changedLocation.setAccuracy(roundFloat(providedAccuracy, accuracyLimit));

		return changedLocation;
	}

	/**
	 * Returns precised location by accuracy limit provided from SDK or default.
	 * @return	Location or null
	 */
	public static Location getPrecisedLocation(Location location){
		return applyAccuracyLimit(DeviceUtils.getSdkContext(), location);
	}

	/**
	 * Applies location accuracy setting from default settings or SDK configuration on provided location.
	 * @return	Location or null
	 */
	private static Location applyAccuracyLimit(@Nullable Context context,
											   Location location){
		// Without an SDK context, the location is returned unrounded rather than being rounded
		// with a default.
		if(context == null) {
			return location;
		} else if(location == null) {
			return null;
		} else {
			int accuracyLimit = DeviceUtils.getDefaultLocationAccuracy();

			return DeviceUtils.roundLocation(location, accuracyLimit);
		}
	}

	public static void ensureNotificationChannel(@NonNull Context context, @NonNull NotificationManager notificationManager) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// The channel must exist before notify on API 26+, and both notification builders use
			// this same id. The default name is used only when the channel is first created.
			NotificationChannel channel = notificationManager.getNotificationChannel("verve_adsdk_channel_id");

			final String defaultName = context.getString(R.string.other_notification_channel_name);
			final String settingsName = DeviceUtils.getStringResource(context, "verve_sdk_notification_channel_name");

			// Create new
			if (channel == null) {
				final String channelName = TextUtils.isEmpty(settingsName) ? defaultName : settingsName;
				NotificationChannel newChannel = new NotificationChannel(
						"verve_adsdk_channel_id",
						channelName,
						NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(newChannel);
			} else {
				// Check name
				final String currentName = channel.getName().toString();
				// The channel is recreated only when the app sets a non-empty name that differs
				// from the current one. A blank setting never renames an existing channel.
				if (!TextUtils.isEmpty(settingsName) && !currentName.equals(settingsName)) {
					notificationManager.deleteNotificationChannel("verve_adsdk_channel_id");
					channel = new NotificationChannel("verve_adsdk_channel_id", settingsName, NotificationManager.IMPORTANCE_DEFAULT);
					notificationManager.createNotificationChannel(channel);
				}
			}
		}
	}

	/**
	 * Applies default settings on Android notification.
	 * @param context	Used to determine <b>VIBRATE</b> permission
	 */
	public static void applyNotificationDefaults(Context context, @NonNull Notification noti) {
		noti.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

		// without the VIBRATE permission only sound and lights defaults are used
		int permissionFlags = PermissionHelper.isDeclaredInManifest(context, Manifest.permission.VIBRATE) ?
				Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE :
				Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

		noti.defaults |= permissionFlags;
	}

	public static double getBatteryPercent(Intent batteryIntent) {
		if (batteryIntent != null) {
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			// The scale is a double, so the division keeps fractions. For example, level 45 with
			// scale 50 gives 90.0. A missing or non-positive extra gives -1.
			double scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			if (level >= 0 && scale > 0) {
				return (level * 100) / scale;
			}
		}
		return -1;
	}

	@Nullable
	public static String getValidUrlOrDefault(@Nullable String url, String defaultUrl) {
		return !TextUtils.isEmpty(url) && isValidUrl(url) ? url : defaultUrl;
	}

	/**
	 * Returns whether advertising is disabled by the configuration for the platform and target API level of the app.
	 *
	 * @param context Used to determine the target API level of the app
	 * @return Returns true when advertising is not enabled by the configuration, otherwise false.
	 */
	public static boolean isAdvertisingDisabled(@NonNull Context context, @NonNull AdConfig config) {
		boolean isAdvertisingSupported;

		// This is the same device-plus-target test as isTargetingLollipop, so an app with an
		// unknown target SDK uses the legacy flag.
		if (DeviceUtils.isTargetingLollipop(context)) {
			// Android 5.0+ and targeting API 21+
			isAdvertisingSupported = config.getSuppDataConfig().isEnabledForApi21Plus();
		} else {
			// Older platform or target API
			isAdvertisingSupported = config.getSuppDataConfig().isEnabledForLegacyApi();
		}

		return !isAdvertisingSupported;
	}

	/**
	 * Hashes a text string using SHA-256 and converts the result to a hex encoded string,
	 * then returns desired size of that string (in bytes).
	 *
	 * @param text    the text string to hash
	 * @param byteCap the size of resulted string (in bytes, not characters!)
	 * @return a hex-encoded SHA-256 hash string reduced by the given byte-size cap
	 */
	public static synchronized String hashSha256Hex(String text, int byteCap) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Hash the UTF-8 bytes of the text
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(text.getBytes("UTF-8"));
		byte[] digest = md.digest();

		// Build the string from the bytes
		StringBuilder hexString = new StringBuilder();
		for (byte b : digest) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading "1", so
			// every byte gives exactly two digits with its leading zero kept. For example, 0x0a
			// becomes "10a", then "0a".
			hexString.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
		}

		// Refine the byte format in byte array
		byte[] stringBytes = hexString.toString().getBytes("UTF-8");

		// Get reduced array based on byte cap
		byte[] reducedArr = stringBytes.length > byteCap ? Arrays.copyOf(stringBytes, byteCap) : stringBytes;

		// Convert the byte array back into a string
		String hashedString = new String(reducedArr, "UTF-8");

		// Upper case is preferred
		return hashedString.toUpperCase(Locale.US);
	}

	/**
	 * Run provided Runnable on the main thread
	 *
	 * @param runnable Function to run in the main thread
	 */
	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static float maxFloat(float number, float second) {
		return number > second ? number : second;
	}

	/**
	 * Maps code 1 to 2 and code 3 to 1; any other code maps to 0.
	 */
	public static int mapCode(int code) {
		int mapped = 0;
		if (code == 1) {
			mapped = 2;
		} else if (code == 3) {
			mapped = 1;
		}
		return mapped;
	}

	/**
	 * Returns the given stream unchanged.
	 */
	public static InputStream wrapInputStream(String source, InputStream inputStream) throws IOException {
		return inputStream;
	}

	/**
	 * Returns whether a rect of the given size, placed at the given position plus offset,
	 * lies fully within the given bounds.
	 */
	public static boolean isRectWithinBounds(int boundsWidth, int boundsHeight, int x, int y,
											 int offsetX, int offsetY, int width, int height) {
		// The offset is added before testing. For example, bounds 100x100, x 60, offsetX 10 and
		// width 30 gives a right edge of 100, which still fits. A right edge of 101 does not.
		int left = offsetX + x;
		int top = offsetY + y;
		if (left < 0) {
			return false;
		}
		if (left + width > boundsWidth) {
			return false;
		}
		if (top < 0) {
			return false;
		}
		return top + height <= boundsHeight;
	}
}
