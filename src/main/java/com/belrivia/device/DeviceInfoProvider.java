package com.belrivia.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.belrivia.config.SdkVersion;
import com.belrivia.model2.AppInfo;
import com.belrivia.model2.DeviceInfo;
import com.belrivia.model2.VersionInfo;
import com.belrivia.macro.MacroRegistry;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implementation class for interacting with the current android device
 *
 */
public class DeviceInfoProvider implements DeviceProvider {

	private String userAgent;
	private Context context;

	/**
	 * Each is built on first request and reused after, so later changes such as rotation or a new
	 * network are not reflected.
	 */
	private VersionInfo sdkInfo;
	private DeviceInfo deviceInfo;
	private AppInfo appInfo;
	
	/**
	 * Create a DeviceInfoProvider with the supplied context
	 * 
	 * @param context
	 */
	public DeviceInfoProvider(Context context) {
		this.context = context;
	}
	
	/**
	 * Gets the current Google advertising ID info object
	 * 
	 * @return The advertising ID info for the device, or null
	 */
	private AdvertisingIdClient.Info getAdvertisingInfo() {
		// getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread. That
		// exception is not caught here but by the callers' catch of Exception.
		AdvertisingIdClient.Info adInfo = null;

		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (NoClassDefFoundError e) {
			// Do nothing
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return adInfo;
	}

	private String getConnectionType() {
		// "None" when no network is active; every non-WiFi type, including Ethernet, reports
		// "Carrier".
		String type = "None";

		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = manager.getActiveNetworkInfo();

			if (null != network) {
				int nType = network.getType();
				if (nType == ConnectivityManager.TYPE_WIFI) {
					type = "WiFi";
				} else {
					type = "Carrier";
				}
			}
		} catch (Exception e) {
			// Nothing to be done.
		}

		return type;
	}

	/**
	 * Reads only the network provider's last fix. Returns 0 without location permission or on any
	 * failure, including no fix yet, so 0 cannot be told from a real reading of 0.
	 */
	private double getLatitude() {
		try {
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED
					|| pm.checkPermission(
							Manifest.permission.ACCESS_FINE_LOCATION,
							context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				@SuppressWarnings("deprecation")
				LocationManager locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				Location lastKnownLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				return lastKnownLocation.getLatitude();

			}
		} catch (Exception ex) {
		}
		return 0;
	}
	
	private double getLongitude() {
		try {
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED
					|| pm.checkPermission(
							Manifest.permission.ACCESS_FINE_LOCATION,
							context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				@SuppressWarnings("deprecation")
				LocationManager locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				Location lastKnownLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				return lastKnownLocation.getLongitude();

			}
		} catch (Exception ex) {
		}
		return 0;
	}
	
	/**
	 * Get the screen height of the current device
	 * 
	 * @return The screen height in pixels
	 */
	@SuppressWarnings("deprecation")
	private int getScreenHeight() {
		// Stays 0 if the window service or display is unavailable.
		int height = 0;

		try {
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			if (display != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
					height = display.getHeight();
				} else {
					Point size = new Point();
					display.getSize(size);
					height = size.y;
				}
			}
		} catch (Exception ex) {
		}
		return height;
	}
	
	/**
	 * Get the orientation of the current device
	 * 
	 * @return The string version of the current orientation. Either "portrait"
	 *         or "landscape"
	 */
	private String getOrientation() {
		String orientation = "";
		try {
			int orientationVal = context.getResources().getConfiguration().orientation;
			// Any value other than portrait, including undefined, reports "landscape"; an
			// exception leaves the empty string.
			orientation = orientationVal == Configuration.ORIENTATION_PORTRAIT ? "portrait"
					: "landscape";
		} catch (Exception ex) {
		}
		return orientation;
	}
	
	/**
	 * Get the screen width of the current device
	 * 
	 * @return The screen width in pixels
	 */
	@SuppressWarnings("deprecation")
	private int getScreenWidth() {
		int width = 0;
		try {
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			if (display != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
					width = display.getWidth();
				} else {
					Point size = new Point();
					display.getSize(size);
					width = size.x;
				}
			}
		} catch (Exception ex) {
		}
		return width;
	}
	
	@Override
	public String getAdvertisingId() {
		// This zeroed ID is returned when advertising info is unavailable or the lookup throws.
		String advertisingId = "00000000-0000-0000-0000-000000000000";

		try {
			AdvertisingIdClient.Info idInfo = getAdvertisingInfo();

			if (idInfo == null) {
				return advertisingId;
			}

			advertisingId = idInfo.getId();
		} catch (NoClassDefFoundError e) {
			// Do Nothing
		} catch (Exception e) {
			// Do nothing
		}
		return advertisingId;
	}

	@Override
	public String getUserAgent() {
		// Recomputed on every call, and the cached field is overwritten each time. Below API 17
		// this creates a WebView, which has to happen on the main thread.
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				this.userAgent = WebSettings.getDefaultUserAgent(context
						.getApplicationContext());
			} else {
				WebView webview = new WebView(context.getApplicationContext());
				this.userAgent = webview.getSettings().getUserAgentString();
				webview.destroy();
			}
		} catch (Exception e) {
			this.userAgent = "";
		}

		return this.userAgent;
	}

	@Override
	public VersionInfo getSdkInfo() {
		if (sdkInfo == null) {
			sdkInfo = new VersionInfo();
			sdkInfo.setVersion(SdkVersion.VERSION);
			sdkInfo.setBuild(SdkVersion.BUILD_VERSION);
		}
		return sdkInfo;
	}

	@SuppressWarnings("deprecation")
	@Override
	public DeviceInfo getDeviceInfo() {
		// Lazy init of device info model object
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo();

			deviceInfo.setSystemName("Android OS");
			deviceInfo.setOsVersion(Build.VERSION.RELEASE);
			deviceInfo.setDeviceType(Build.PRODUCT);
			deviceInfo.setDeviceModel(Build.MODEL);

			deviceInfo.setCarrierName(getCarrier());
			deviceInfo.setScreenWidth(getScreenWidth());
			deviceInfo.setScreenHeight(getScreenHeight());
			// For example, a width of 1080 and a height of 1920 give "1080x1920"; an unavailable
			// display gives "0x0".
			deviceInfo.setScreenSize(deviceInfo.getScreenWidth() + "x"
					+ deviceInfo.getScreenHeight());
			deviceInfo.setConnectionType(getConnectionType());
			deviceInfo.setOrientation(getOrientation());
			MacroRegistry.getInstance().setDeviceInfo(deviceInfo, this);
		}
		return deviceInfo;
	}

	@Override
	public boolean isLimitAdTracking() {
		// Unavailable info counts as limited (true), but an exception thrown by the lookup leaves
		// false.
		boolean optedOutOfAdTracking = false;

		try {
			AdvertisingIdClient.Info idInfo = getAdvertisingInfo();

			if (idInfo == null) {
				return true;
			}

			optedOutOfAdTracking = idInfo.isLimitAdTrackingEnabled();
		} catch (NoClassDefFoundError e) {
			// Do Nothing
		} catch (Exception e) {
			e.getLocalizedMessage();
			// Do nothing
		}

		return optedOutOfAdTracking;
	}
	
	public int getVersionCode() {
		// 0 if the package lookup fails.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception ex) {
		}
		return versionCode;
	}
	
	/**
	 * Get the current app name
	 * 
	 * @return The current app name
	 */
	public String getAppName() {
		try {
			ApplicationInfo ai = context.getApplicationInfo();
			// labelRes 0 means the label is plain text; a null nonLocalizedLabel throws and
			// returns "".
			return ai.labelRes == 0 ? ai.nonLocalizedLabel.toString()
					: context.getString(ai.labelRes);
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Get the current app version
	 * 
	 * @return The current app version
	 */
	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Get the current carrier name
	 * 
	 * @return The carrier name of the current device
	 */
	public String getCarrier() {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// There is no try block here, unlike the neighbouring getters, so exceptions from the
		// system service reach the caller. No telephony service gives "".
		return manager == null ? "" : manager
				.getNetworkOperatorName();
	}

	/**
	 * Get the app package name
	 * 
	 * @return The app package name
	 */
	public String getPackageName() {
		try {
			return context.getPackageName();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Get the screen density in DPI
	 * 
	 * @return The screen density in DPI
	 */
	public String getScreenDpi() {
		// Only this method checks for a null context. A density of 480 returns "480".
		if (context == null)
			return "";

		return context.getResources().getDisplayMetrics().densityDpi + "";
	}
	
	/**
	 * Pass the last known network location to the macro registry, or zeros
	 * when no location permission is granted
	 */
	public void requestLocation() {
		PackageManager pm = context.getPackageManager();
		if (pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED
				|| pm.checkPermission(
						Manifest.permission.ACCESS_FINE_LOCATION,
						context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {

			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Location lastKnownLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			float accuracy = lastKnownLocation == null ? 0.0F : lastKnownLocation.getAccuracy();
			// getTime is the fix's wall-clock time in milliseconds since the epoch, passed on as
			// is.
			long freshness = lastKnownLocation == null ? 0L : lastKnownLocation.getTime();

			MacroRegistry.getInstance().setLocationAccuracyAge(accuracy,
					freshness);
			// Latitude and longitude are looked up again, each with its own permission check and
			// last-fix query.
			MacroRegistry.getInstance().setLocation(getLatitude(),
					getLongitude());
		} else {
			MacroRegistry.getInstance().setLocationAccuracyAge(0.0F, 0L);
			MacroRegistry.getInstance().setLocation(0.0, 0.0);
		}
	}
	
	@Override
	public AppInfo getAppInfo(String appId) {
		// Lazy init of app info model object
		if (appInfo == null) {
			appInfo = new AppInfo();

			appInfo.setName(getAppName());
			appInfo.setPackageName(getPackageName());
			appInfo.setVersion(getVersionName());
			appInfo.setBuild(getVersionCode());

			// Only the first app id reaches the registry; later calls return the cached info
			// unchanged.
			MacroRegistry.getInstance().setAppInfo(appInfo, appId);
			// Resets the registry location to zeros on the first call, so requestLocation must run
			// after this to take effect.
			MacroRegistry.getInstance().setLocation(0.0, 0.0);
		}

		return appInfo;
	}

	/**
	 * Build a JSON representation of the device info to be sent to the endpoint
	 * 
	 * @param includeAdvertisingId
	 *            Whether the advertising ID is sent as UID; a zeroed ID is
	 *            sent otherwise
	 * @return A JSON object to send to the endpoint
	 */
	public JSONObject buildInfoJson(boolean includeAdvertisingId) {
		JSONObject info = new JSONObject();

		try {
			info.put("version", SdkVersion.VERSION);
			info.put("sdk", SdkVersion.FULL_VERSION);

			JSONObject deviceInfo = new JSONObject();
			deviceInfo.putOpt("public_ip_address", "");
			deviceInfo.putOpt("package_name", getPackageName());
			deviceInfo.putOpt("system_API", String.valueOf(Build.VERSION.SDK_INT));
			deviceInfo.putOpt("system_name", "Android");
			deviceInfo.putOpt("system_version", Build.VERSION.RELEASE);
			deviceInfo.putOpt("model", Build.MODEL);

			if (includeAdvertisingId) {
				// Both the ID lookup and isLimitAdTracking below query advertising info, and each
				// call blocks.
				deviceInfo.putOpt("UID", getAdvertisingId());
			} else {
				deviceInfo.putOpt("UID", "00000000-0000-0000-0000-000000000000");
			}

			// true when tracking is limited or advertising info is unavailable.
			deviceInfo.putOpt("trk", isLimitAdTracking());
			// Fixed value, independent of the measured screen dimensions.
			deviceInfo.putOpt("screen_size", "normal");
			deviceInfo.putOpt("screen_DPI", getScreenDpi());
			deviceInfo.putOpt("carrier", getCarrier());
			deviceInfo.putOpt("connection_type", getConnectionType());
			deviceInfo.putOpt("language", Locale.getDefault().getLanguage());
			deviceInfo.putOpt("manufacturer", Build.MANUFACTURER);
			deviceInfo.putOpt("latitude", this.getLatitude());
			deviceInfo.putOpt("longitude", this.getLongitude());

			// device_info is added last, so an exception in any put leaves info with only the
			// version fields.
			info.put("device_info", deviceInfo);
		} catch (Exception e) {
		}

		return info;
	}
}
