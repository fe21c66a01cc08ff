/*
 * Process-wide singleton holding the configuration that the overlay classes share: weak references
 * to the Context and GoogleMap, the app id and key sent with requests, the OkHttp client, and the
 * server base URL. initialize must run before any overlay is created. It stores the context and
 * map, and it loads the default product list and the overlay groups from app resources. The create
 * and build methods pick a product, layer spec and style from that list and the resources, then
 * return a WDTSwarmOverlay that has already been started.
 */
package com.valteno.android.googlemapslib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.google.android.gms.maps.GoogleMap;

import okhttp3.OkHttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
@SuppressWarnings("unused")
public class WDTSwarmManager
{
	/**
	 * Used for BASE_URL and getHost; getBaseUrl prefers an app resource when one is defined.
	 */
	private static final String DEFAULT_HOST = "maps.example";

	private static WDTSwarmManager instance;

	public static final String LOW_ALT_RADAR_CONTOURS = "lowaltradarcontours";
	public static final String IR_SATELLITE_GRID = "irsatellitegrid";
	private static final String GLOBAL_IR_GRID = "globalirgrid";

	public static final String OVERLAY_NONE = "overlaynone";
	public static final String STORM_AND_TORNADOES = "stormandtornadoes";
	public static final String FLOOD = "flood";
	public static final String WINTER = "winter";
	public static final String SNOW = "snow";
	public static final String ICE = "ice";
	public static final String FREEZING = "freezing";
	public static final String FOG = "fog";
	public static final String FIRE = "fire";
	public static final String WIND = "wind";
	public static final String HURRICANE_AND_TROPICAL = "hurricaneandtropical";
	public static final String HURRICANE_TRACKS = "hurricanetracks";

	private static final String BASE_URL;
	static {
		BASE_URL = String.format(Locale.US, "https://%s", DEFAULT_HOST);
	}

	private static final String BASE_LAYER_KEY = "baseLayer";
	private static final String LAYER_NAME_KEY = "layerName";
	private static final String LAYER_STYLE_KEY = "layerStyle";

	/**
	 * Set only in loadDefaults, which initialize calls; holds the three products that overlays can
	 * be built for.
	 */
	private List<String> defaultProducts;
	private List<String> overlayGroups;

	/**
	 * Weak references, so the manager does not keep the context or map alive; getContext and
	 * getMap return null once they are collected.
	 */
	private WeakReference<Context> contextRef;
	private OkHttpClient httpClient;
	private WeakReference<GoogleMap> mapRef;
	private String appId;
	private String appKey;
	private WDTSwarmOverlayListener overlayListener;

	private WDTSwarmManager()
	{
		// Singleton
	}

	private void loadDefaults(Context context)
	{
		// Base products supported for overlays
		String[] products = new String[] {
				LOW_ALT_RADAR_CONTOURS,
				IR_SATELLITE_GRID,
				GLOBAL_IR_GRID
		};

		defaultProducts = new ArrayList<String>(Arrays.asList(products));

		// Overlay groups defined in the app resources
		String[] groups = loadStringArray("overlayGroups");
		overlayGroups = new ArrayList<String>(Arrays.asList(groups));
	}

	/**
	 * Created lazily; synchronized so that concurrent first calls share one instance.
	 */
	public synchronized static WDTSwarmManager getInstance()
	{
		if(instance == null)
			instance = new WDTSwarmManager();

		return instance;
	}

	Context getContext()
	{
		Context context = null;
		if(contextRef != null)
			context = contextRef.get();
		return context;
	}

	OkHttpClient getHttpClient()
	{
		// Created on first use and reused by every request afterwards.
		if(httpClient == null)
			httpClient = new OkHttpClient();

		return httpClient;
	}

	GoogleMap getMap()
	{
		GoogleMap map = null;
		if(mapRef != null)
			map = mapRef.get();
		return map;
	}

	public List<String> getOverlayGroups()
	{
		return overlayGroups;
	}

	public WDTSwarmOverlay createLowAltRadarOverlay()
	{
		return createSimpleOverlay(LOW_ALT_RADAR_CONTOURS);
	}

	public WDTSwarmOverlay createIrSatelliteOverlay()
	{
		return createSimpleOverlay(IR_SATELLITE_GRID);
	}

	String getAppId()
	{
		return appId;
	}

	String getAppKey()
	{
		return appKey;
	}

	/**
	 * The app's string resource "swarmBaseUrl" (scheme, host and port of the tile server) when it
	 * defines one; otherwise https on DEFAULT_HOST.
	 */
	String getBaseUrl()
	{
		Context context = getContext();
		if(context != null)
		{
			Resources resources = context.getResources();
			// getIdentifier returns 0 when the app defines no such string resource.
			int resId = resources.getIdentifier("swarmBaseUrl", "string", context.getPackageName());
			if(resId != 0)
				return resources.getString(resId);
		}
		return BASE_URL;
	}

	String getUserAgent()
	{
		String version = "1.0";
		String appName = "";
		Context context = getContext();
		if(context != null)
		{
			try
			{
				String packageName = context.getPackageName();
				PackageManager manager = context.getPackageManager();
				PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
				String versionName = packageInfo.versionName;
				appName = manager.getApplicationLabel(packageInfo.applicationInfo).toString();

				String model = Build.MODEL;
				String androidVersion = Build.VERSION.RELEASE;
				int sdkVersion = Build.VERSION.SDK_INT;

				// The result is the app label and version name, the library version 1.0, and then
				// the device model, Android release and SDK level in parentheses.
				String deviceDetails = String.format("(%s - Android %s, SDK %s)", model, androidVersion, sdkVersion);

				return String.format("%s %s, MapsLib %s %s", appName, versionName, version, deviceDetails);
			}
			catch(PackageManager.NameNotFoundException e)
			{
				// Do nothing
			}
		}

		// Empty when there is no context or no package info.
		return "";
	}

	private String[] loadStringArray(String name)
	{
		Context context = getContext();
		if(context == null)
			return null;

		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		// Array resources are looked up by name in the app's own package.
		return resources.getStringArray(resources.getIdentifier(name, "array", packageName));
	}

	public WDTSwarmOverlay createOverlayForProduct(String group)
	{
		return createOverlay(group, null);
	}

	public void setAppKey(String value)
	{
		appKey = value;
	}

	public WDTSwarmOverlay buildOverlay(String mapAlert, String mapLayer)
	{
		WDTSwarmOverlay overlay = null;

		// Only the three default products can be built; any other layer returns null.
		if(defaultProducts.contains(mapLayer) == true)
		{
			String layerSpec = mapLayer;
			String layerStyle = null;
			Context context = getContext();
			if(context != null && mapAlert != null)
			{
				// Check if this alert is one of the supported map alerts
				String[] supportedAlerts = loadStringArray("mapAlerts");
				List<String> alertList = Arrays.asList(supportedAlerts);
				if (alertList.contains(mapAlert) == true)
				{
					// A supported alert wraps the layer as three comma-separated products, with
					// one style per entry: alert "flood" on layer "irsatellitegrid" gives
					// "flood,irsatellitegrid,flood", and FrameListFetcher requests frames for each
					// entry.
					layerSpec = String.format("%s,%s,%s", mapAlert, mapLayer, mapAlert);
					layerStyle = "default,default,wapo";
				}
			}

			// The product stays mapLayer, so frame times are looked up under the base layer even
			// when the spec includes alerts.
			overlay = new WDTSwarmOverlay(overlayListener);
			overlay.start(mapLayer, layerSpec, layerStyle);
		}

		return overlay;
	}

	public void initialize(Context context, GoogleMap map, WDTSwarmOverlayListener listener)
	{
		if(context != null && map != null)
		{
			// Context and map must both be non-null; otherwise the call changes nothing.
			contextRef = new WeakReference<Context>(context);
			mapRef = new WeakReference<GoogleMap>(map);
			overlayListener = listener;
			loadDefaults(context);
		}
	}

	public void setAppId(String value)
	{
		appId = value;
	}

	private HashMap<String, String> getLayerInfo(String layerGroup, String baseLayer)
	{
		HashMap<String, String> layerInfo = null;
		Context context = getContext();
		if(context != null)
		{
			Resources res = context.getResources();
			String packageName = context.getPackageName();
			// layerGroup names an array resource; when there is none, createOverlay falls back to
			// a simple overlay.
			int resId = res.getIdentifier(layerGroup, "array", packageName);
			if(resId == 0)
				return null;

			String[] layerConfigs = res.getStringArray(resId);
			String layerName;
			if(layerConfigs != null && layerConfigs.length > 0)
				layerName = String.format(layerConfigs[0], baseLayer);
			else
				layerName = baseLayer;

			layerInfo = new HashMap<String, String>();
			layerInfo.put(BASE_LAYER_KEY, baseLayer);
			layerInfo.put(LAYER_NAME_KEY, layerName);

			// The optional second entry is the layer style; without it the style stays null.
			if(layerConfigs != null && layerConfigs.length > 1)
				layerInfo.put(LAYER_STYLE_KEY, layerConfigs[1]);
		}

		return layerInfo;
	}

	public List<String> getDefaultProducts()
	{
		return defaultProducts;
	}

	public WDTSwarmOverlay createSimpleOverlay(String product)
	{
		WDTSwarmOverlay overlay = new WDTSwarmOverlay(overlayListener);
		overlay.start(product, product, null);
		return overlay;
	}

	public WDTSwarmOverlay createOverlay(String group, String product)
	{
		// Null selects the first default product, lowaltradarcontours.
		if(product == null)
			product = defaultProducts.get(0);

		WDTSwarmOverlay overlay = null;
		if(defaultProducts.contains(product) == true)
		{
			HashMap<String, String> layerInfo = getLayerInfo(group, product);
			if(layerInfo != null)
			{
				String baseLayer = layerInfo.get(BASE_LAYER_KEY);
				String layerName = layerInfo.get(LAYER_NAME_KEY);
				String layerStyle = layerInfo.get(LAYER_STYLE_KEY);
				overlay = new WDTSwarmOverlay(overlayListener);
				overlay.start(baseLayer, layerName, layerStyle);
			}
			else
			{
				overlay = createSimpleOverlay(product);
			}
		}

		return overlay;
	}

	String getHost()
	{
		return DEFAULT_HOST;
	}
}
