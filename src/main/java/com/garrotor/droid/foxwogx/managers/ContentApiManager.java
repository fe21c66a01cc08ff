/*
 * Central singleton that connects the app's screens to the content service (pageService), the ad
 * SDK and several weather loaders. Most content calls first check registration. When the app is
 * not registered, they register the service locale, pass the registration info to the ad API, run
 * the request from onReady and then call onRegistered. A loaded hierarchy goes through
 * setHierarchy, which adds saved-item blocks, builds a filtered menu copy and an id index, and
 * derives the weather, traffic, paywall and breaking-news blocks; clearHierarchy undoes this and
 * must run before a new hierarchy can be loaded. Tap counters and server settings decide when
 * showInterstitial requests a mediated ad, tracking calls go to every registered PageViewTracker,
 * and playback calls go to every registered PlaybackListener.
 */
package com.garrotor.droid.foxwogx.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.SplashAdSettings;
import com.garrotor.advert.VerveAdApi;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.ConnectionHelper;
import com.garrotor.capi.AppInfo;
import com.garrotor.capi.BlockListener;
import com.garrotor.capi.ContentError;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.ContentLookupListener;
import com.garrotor.capi.ContentLookupRequest;
import com.garrotor.capi.ContentPage;
import com.garrotor.capi.ContentRequest;
import com.garrotor.capi.DataListener;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.capi.ErrorCodes;
import com.garrotor.capi.Lifecycle;
import com.garrotor.capi.LiveStreamingItem;
import com.garrotor.capi.LiveStreamingListener;
import com.garrotor.capi.LocaleInfo;
import com.garrotor.capi.LocaleListListener;
import com.garrotor.capi.LocaleListener;
import com.garrotor.capi.MediaItem;
import com.garrotor.capi.MediaListListener;
import com.garrotor.capi.RegistrationInfo;
import com.garrotor.capi.ResultCallback;
import com.garrotor.capi.SearchRequest;
import com.garrotor.capi.SessionListener;
import com.garrotor.capi.SettingsBase;
import com.garrotor.capi.Tracker;
import com.garrotor.capi.UserPreferences;
import com.garrotor.capi.VerveApi;
import com.garrotor.droid.core.AppConfig;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.AdNetworkAdapter;
import com.garrotor.droid.foxwogx.ads.MediationInterstitial;
import com.garrotor.droid.foxwogx.ads.MediationListener;
import com.garrotor.droid.ads.common.ContentCallback;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.adwrapper.v2.AdSdkBridge;
import com.garrotor.droid.adwrapper.v2.AppResources;
import com.garrotor.droid.adwrapper.v2.BaseAdActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.accuweather.AccuWeatherClient;
import com.garrotor.droid.foxwogx.v2.accuweather.CityLocation;
import com.garrotor.droid.foxwogx.v2.accuweather.WeatherData;
import com.garrotor.droid.foxwogx.v2.accuweather.WeatherListener;
import com.garrotor.droid.foxwogx.v2.integration.SdkInitializer;
import com.garrotor.droid.foxwogx.v2.paywall.verve.PaywallLoginHandler;
import com.garrotor.droid.foxwogx.v2.videoplayer.PlaybackListener;
import com.garrotor.droid.foxwogx.v2.wdt.DownloadCallback;
import com.garrotor.droid.foxwogx.v2.wdt.WeatherDownloader;
import com.garrotor.droid.foxwogx.v2.wdt.WeatherException;
import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.LocationItem;
import com.garrotor.droid.foxwogx.v2.wdt.model.Place;
import com.garrotor.droid.foxwogx.v2.weather.TimestampedValue;
import com.garrotor.droid.foxwogx.v2.weather.WeatherDataListener;
import com.garrotor.droid.foxwogx.v2.wsiweather.ForecastListener;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiForecast;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiForecastLoader;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiLocation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Singleton manager for the content API, its data and related content.
 */
public class ContentApiManager {

	public static final String ACTIVITY_CACHE_ID = "ContentApiManager.VerveActivityCacheId";
	private static final String LATITUDE_KEY = "latitude";
	private static final String LONGITUDE_KEY = "longitude";
	private static final String DEST_KEY = "dest";
	public static final String WLAPP_URL_TYPE = "wlappurl";
	private static final String STATIC_LINK_TYPE = "staticLink";
	/**
	 * Defaults and floors for the server ad settings: splash and interstitial timeouts are raised
	 * to at least 3000 ms, a negative frequency falls back to 5 (or 7 for galleries), and a
	 * non-positive interstitial interval falls back to 60000 ms.
	 */
	private static final int DEFAULT_SPLASH_TIMEOUT = 3000;
	private static final int DEFAULT_FREQUENCY = 5;
	private static final int DEFAULT_INTERVAL = 60000;
	private static final int DEFAULT_GALLERY_FREQUENCY = 7;
	/**
	 * ONE_MINUTE_MS is how long loaded breaking-news items count as fresh; THIRTY_MINUTES_MS is
	 * the age after which a cached weather result is fetched again.
	 */
	private static final long ONE_MINUTE_MS = 60 * 1000;
	private static final long THIRTY_MINUTES_MS = 30 * ONE_MINUTE_MS;
	/**
	 * Created on the first getInstance call and reused after that; nothing in this class sets it
	 * back to null.
	 */
	private static ContentApiManager instance;

	/**
	 * Setting names read by loadInterstitialSettings from the registered UserPreferences, cast to
	 * SettingsBase.
	 */
	private static final String INTERSTITIAL_TIMEOUT_KEY = "interstitial_timeout";
	private static final String INTERSTITIAL_FREQUENCY_KEY = "interstitial_frequency";
	private static final String INTERSTITIAL_INTERVAL_KEY = "interstitial_interval";
	private static final String GALLERY_INTERSTITIAL_FREQUENCY_KEY = "gallery_interstitial_frequency";

	/**
	 * Marker in a block's URL for rich push notifications
	 */
	public static final String PUSH_TYPE = "uarichpush";

	/**
	 * Source-only retention, so the annotation is dropped at compile time and the values are plain
	 * ints. computeInterstitialType returns them, and showInterstitial uses them to decide which
	 * counters to zero.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface InterstitialType {
		int NONE = 0;
		int FREQUENCY = 1;
		int GALLERY = 2;
		int BOTH = 3;
	}

	/**
	 * Android context
	 */
	private Context appContext;
	/**
	 * Created in initAdApi during construction; every registration callback passes its
	 * RegistrationInfo to it through VerveUtils.applyRegistration, and configureAdUrl reads its
	 * base ad URL.
	 */
	private VerveAdApi adApi;

	/**
	 * Content loaded for one breaking-news block. loadBreakingNews fills items from the loaded
	 * page, or with an empty list when that block's request failed, and updateBreakingItem later
	 * changes the featured flag of these items in place.
	 */
	public static class BreakingNewsItem {
		private DisplayBlock block;
		private List<ContentItem> items;

		public BreakingNewsItem( DisplayBlock displayBlock, List<ContentItem> items ) {
			block = displayBlock;
			this.items = items;
		}

		public List<ContentItem> getItems() {
			return items;
		}

		public DisplayBlock getBlock() {
			return block;
		}

	}

	/**
	 * Hierarchy as delivered by the service, plus the saved-item blocks added in setHierarchy.
	 * Null means no hierarchy is loaded, which loadHierarchy, shouldShowSplash and
	 * isRefreshPending test.
	 */
	private DisplayBlock rootBlock;
	/**
	 * Filtered copy of rootBlock without breaking, live-streaming, empty grouping or unhandled
	 * app-link blocks. getRootBlock, findBlockById and isPersonalized use it, and so do the
	 * weather, traffic and paywall blocks.
	 */
	private DisplayBlock hierarchyRoot;
	/**
	 * Id-to-block index over hierarchyRoot only. It is rebuilt in setHierarchy and null after
	 * clearHierarchy, when getDisplayBlockMap throws.
	 */
	private Map<Integer, DisplayBlock> blockMap;

	/**
	 * Breaking content modules found in the unfiltered hierarchy, because the filtered copy no
	 * longer contains them; breakingItems holds their last loaded content.
	 */
	private List<DisplayBlock> breakingBlocks;
	private List<BreakingNewsItem> breakingItems;
	/**
	 * Set when the root block's XML URL contains "login"; only setHierarchy sets it, and nothing
	 * here sets it back to false.
	 */
	private boolean loginRequired = false;

	private Uri intentUri;
	/**
	 * Trackers added by registerReporters; each notify and report method calls every one of them
	 * in insertion order.
	 */
	private List<PageViewTracker> reporters = new ArrayList<>( 1 );
	/**
	 * Players added by registerVideoPlayers; the lifecycle, position, mute and activity methods
	 * forward to each of them.
	 */
	private List<PlaybackListener> videoPlayers = new ArrayList<>( 1 );
	/**
	 * Time the breaking-news items were last stored, in ms since the epoch; zero after
	 * clearHierarchy.
	 */
	private long breakingTime = 0;
	/**
	 * True while loadBreakingNews waits for its per-block requests; it goes back to false only
	 * when the last answer arrives.
	 */
	private boolean breakingLoading = false;

	private List<ContentItem> contentItems;

	private DisplayBlock currentBlock;

	private Tracker pageService;

	private LocaleInfo pendingLink;

	private List<LocaleInfo> links;

	private ContentPage pageList;

	private DisplayBlock menuBlock;

	private ContentItem currentItem;

	/**
	 * Block and item list parked under a key, so that another screen can pick them up through
	 * getCallback. As an inner class, each instance keeps a reference to the manager.
	 */
	public class BlockContent {

		private final DisplayBlock block;
		private final List<ContentItem> items;

		public BlockContent( @NonNull DisplayBlock block, @NonNull List<ContentItem> items ) {
			this.block = block;
			this.items = items;
		}

		@NonNull
		public List<ContentItem> getItems() {
			return items;
		}

		@NonNull
		public DisplayBlock getBlock() {
			return block;
		}

	}

	/**
	 * Filled by registerCallback; entries stay until removeCallback or clearContent removes them.
	 */
	private Map<String, BlockContent> callbacks = new HashMap<>();

	private List<CityLocation> accuForecasts;
	private List<WsiLocation> wsiForecasts;
	/**
	 * Weather caches pair the load time with the result. The refresh methods compare that time
	 * against THIRTY_MINUTES_MS, and the getters cast the payload back to its type.
	 * wdtWeatherSecondary caches forecasts requested for an explicit destination.
	 */
	private TimestampedValue wsiWeather;
	private TimestampedValue wdtWeather;
	private TimestampedValue accuWeather;
	private TimestampedValue wdtWeatherSecondary;

	/**
	 * Placeholder blocks built from a null root, so the getters return an object before any
	 * hierarchy is loaded; setHierarchy replaces them with blocks built from the filtered
	 * hierarchy.
	 */
	private AccuWeatherBlock accuWeatherBlock = new AccuWeatherBlock( null );
	private WsiForecastBlock wsiForecastBlock = new WsiForecastBlock( null );
	private WsiRadarBlock wsiRadarBlock = new WsiRadarBlock( null );
	private WdtWeatherBlock wdtForecastBlock = new WdtWeatherBlock( null );
	private WsiTrafficBlock trafficBlock = new WsiTrafficBlock( null );
	private LiveStreamingItem liveStreamingItem;
	private LiveStreamingBlock liveStreamingBlock = new LiveStreamingBlock( null );
	private LoginBlock savedPages = new LoginBlock( null );
	/**
	 * Single-flight guards: while a guard is true, a second refresh call reports an
	 * IllegalStateException instead of starting another load.
	 */
	private boolean accuLoading = false;
	private boolean wsiLoading = false;

	// interstitial ad related variables
	private MediationInterstitial interstitialAd;
	/**
	 * onSplashBlockOpened advances the splash pair and openBlock the interstitial pair. Tap counts
	 * are compared against the frequency settings and shown counts against the gallery ones, and
	 * showInterstitial zeroes them according to the ad type it requests.
	 */
	private int splashTapCount = 0;
	private int interstitialTapCount = 0;
	private int splashShownCount = 0;
	private int interstitialShownCount = 0;

	/**
	 * Splash defaults of 4000 ms duration and a 15-minute (900000 ms) interval; loadCachedContent
	 * overwrites them from the server preferences.
	 */
	private boolean splashAdEnabled = true;
	private int splashTimeout = DEFAULT_SPLASH_TIMEOUT;
	private int splashDuration = 4000;
	private int splashInterval = 15 * 60 * 1000;

	/**
	 * Start time of the current interstitial request, used to decide whether it has run longer
	 * than interstitialTimeout times the ad's timeout factor.
	 */
	private long lastInterstitialTime = 0;
	/**
	 * Server-side interstitial settings, filled by loadInterstitialSettings.
	 */
	private boolean interstitialEnabled = true;
	private int interstitialTimeout = DEFAULT_SPLASH_TIMEOUT;
	private int interstitialFrequency = DEFAULT_FREQUENCY;
	private int interstitialInterval = DEFAULT_INTERVAL;
	private boolean galleryInterstitialAllowed = true;
	private int galleryInterstitialFrequency = DEFAULT_GALLERY_FREQUENCY;

	/**
	 * Second set of settings, read from VerveUtils extras rather than from the user preferences.
	 */
	private boolean galleryEnabled = true;
	private int adFrequency = DEFAULT_FREQUENCY;
	private boolean galleryInterstitialEnabled = true;
	private int galleryFrequency = DEFAULT_GALLERY_FREQUENCY;

	/**
	 * Whether any block in the unfiltered hierarchy links to a rich push page; computed in
	 * setHierarchy.
	 */
	private boolean hasPushBlock;

	/**
	 * Depth-first search that returns the first block without children. Each non-leaf child leads
	 * down to a leaf, so the first child decides the result. For a root with children [A [A1, A2],
	 * B] it returns A1.
	 */
	private DisplayBlock findFirstLeaf( DisplayBlock parent ) {
		if ( parent.getChildren().size() == 0 ) {
			return parent;
		}
		else {
			for ( DisplayBlock child : parent.getChildren() ) {
				DisplayBlock leaf = findFirstLeaf( child );
				if ( leaf != null ) {
					return leaf;
				}
			}
		}
		return null;
	}

	/**
	 * The ad API is set up before the page service. toolbarSource is assigned here even though it
	 * is declared at the end of the class.
	 */
	private ContentApiManager( Application app ) {
		// Only the application context is kept, so the long-lived singleton does not hold on to an
		// activity.
		appContext = app.getApplicationContext();
		initAdApi( app );
		pageService = new VerveApi( app.getApplicationContext(), AppResources.getRegKey(), AppResources
				.getRegVersion() );
		toolbarSource = new ToolbarBuilder( app.getApplicationContext() );
	}

	private void setHierarchy( DisplayBlock parent ) {
		// Saved-item blocks are added to the delivered tree first, so that the filtered copy and
		// the id index include them.
		addSavedBlocks( parent );
		rootBlock = parent;
		// Built from the unfiltered root because filterBlocks removes liveStreamingModule blocks
		// from the copy.
		liveStreamingBlock = new LiveStreamingBlock( parent );
		hierarchyRoot = filterBlocks( parent );
		blockMap = new HashMap<>();
		indexBlocks( hierarchyRoot );
		if ( parent.getXmlUrl() != null && parent.getXmlUrl().contains( "login" ) ) {
			loginRequired = true;
		}
		toolbarSource.load( parent );
		accuWeatherBlock = new AccuWeatherBlock( hierarchyRoot );
		wsiForecastBlock = new WsiForecastBlock( hierarchyRoot );
		wdtForecastBlock = new WdtWeatherBlock( hierarchyRoot );
		wsiRadarBlock = new WsiRadarBlock( hierarchyRoot );
		trafficBlock = new WsiTrafficBlock( hierarchyRoot );
		savedPages = new LoginBlock( hierarchyRoot );

		// Searches the unfiltered tree, so push links are found wherever they sit.
		hasPushBlock = hasUaRichPush( parent, PUSH_TYPE );

		// clearHierarchy stored the previous paywall's password digest. If the new paywall is
		// enabled with a different digest, the stored authorization is cleared. The stored digest
		// is then emptied, so each stored digest is compared only once.
		String hashValue = AppPreferences.getInstance().getLoginPassword();
		if ( !TextUtils.isEmpty( hashValue ) && savedPages != null && savedPages.isEnabled() ) {
			if ( TextUtils.equals( hashValue, savedPages.getPasswordDigest() ) == false ) {
				new PaywallLoginHandler().clearAuthorization();
			}
		}

		AppPreferences.getInstance().setLoginPassword( "" );

		// Uses the unfiltered children because filterBlocks drops breaking blocks.
		setBreakingBlocks( parent.getChildren() );
		// Trackers receive the unfiltered root, including the saved-item blocks.
		for ( PageViewTracker reporter : reporters ) {
			reporter.setHierarchy( parent );
		}
		// Settings are read again for every new hierarchy; loadInterstitialSettings also drops any
		// in-flight interstitial reference.
		loadCachedContent();
		loadInterstitialSettings();
	}

	/**
	 * Returns null instead of throwing when VerveAdSDK.instance() fails, and logs the exception
	 * message; configureAdUrl treats null as "try again later".
	 */
	@Nullable
	private VerveAdSDK getAdSdk() {
		VerveAdSDK adSDK;
		try {
			adSDK = VerveAdSDK.instance();
		}
		catch ( Exception ex ) {
			adSDK = null;
			VerveLogger.log( "ContentApiManager-getAdSDK: " + ex.getMessage() );
		}
		return adSDK;
	}

	/**
	 * Counters advanced by openBlock, checked against the server gallery-interstitial settings and
	 * the extra gallery settings.
	 */
	private int computeInterstitialTapType() {
		return computeInterstitialType( galleryInterstitialAllowed, galleryInterstitialEnabled, galleryInterstitialFrequency, galleryFrequency, interstitialTapCount, interstitialShownCount );
	}

	/**
	 * Counters advanced by onSplashBlockOpened, checked against the server interstitial settings
	 * and the extra interstitial settings.
	 */
	private int computeSplashTapType() {
		return computeInterstitialType( interstitialEnabled, galleryEnabled, interstitialFrequency, adFrequency, splashTapCount, splashShownCount );
	}

	/**
	 * A count qualifies when its switch is on and it has reached its frequency. Example: allowed
	 * true, intrFrequency 5, intrCount 5 qualifies; enabled true, galFrequency 7, galCount 3 does
	 * not; so FREQUENCY is returned. A frequency of 0 qualifies on every call.
	 */
	private int computeInterstitialType( boolean allowed, boolean enabled, int intrFrequency, int galFrequency, int intrCount, int galCount ) {
		boolean showByInterstitial = allowed && ( intrCount >= intrFrequency );
		boolean showByGallery = enabled && ( galCount >= galFrequency );

		if ( showByGallery && showByInterstitial ) {
			return InterstitialType.BOTH;
		}
		if ( showByInterstitial ) {
			return InterstitialType.FREQUENCY;
		}
		if ( showByGallery ) {
			return InterstitialType.GALLERY;
		}
		return InterstitialType.NONE;
	}

	/**
	 * Runs from the onReady callbacks after each successful registration, once the server settings
	 * are available. It starts the ad URL setup and refreshes the flexible UI with the listing ad
	 * configs.
	 */
	public void onRegistered() {
		retryAdInit();
		// The server settings, facebook_event_logging among them, arrive only with registration.
		SdkInitializer.initFacebook( appContext );
		VerveApplication.getInstance().setFlexibleUiData( VerveUtils.getListingAdConfigs() );
		VerveApplication.getInstance().getFlexibleUi().refresh();
		VerveApplication.getInstance().getFlexibleUi().attach( VerveApplication.getInstance() );
	}

	/**
	 * Returns false only while the ad SDK cannot be obtained. Otherwise it sets the b parameter of
	 * the base ad URL as partner keyword, skips that when the parameter is empty, and returns true
	 * either way.
	 */
	private boolean configureAdUrl() {
		if ( getAdSdk() != null ) {
			String bParam = VerveUtils.extractBParam( getAdApi().getBaseAdUrl() );
			if ( !TextUtils.isEmpty( bParam ) ) {
				AdSdkBridge.setPartnerKeyword( bParam );
			}
			return true;
		}
		return false;
	}

	public LocaleInfo getPendingLink() {
		return pendingLink;
	}

	public Uri getIntentUri() {
		return intentUri;
	}

	// Current block content items
	public List<ContentItem> getContentItems() {
		return contentItems;
	}

	public DisplayBlock getPendingBlock() {
		return currentBlock;
	}

	public int getSplashDuration() {
		return splashDuration;
	}

	public int getSplashInterval() {
		return splashInterval;
	}

	public int getSplashTimeout() {
		return splashTimeout;
	}

	/**
	 * Before registration, callers get a new empty UserPreferences instead of the service's.
	 */
	public UserPreferences getUserPreferences() {
		if ( !isRegistered() ) {
			return new UserPreferences();
		}
		return pageService.getUserPreferences();
	}

	public WdtWeatherBlock getWdtLocation() {
		return wdtForecastBlock;
	}

	public WsiForecastBlock getWsiWeather() {
		return wsiForecastBlock;
	}

	public WsiRadarBlock getWsiRadar() {
		return wsiRadarBlock;
	}

	public WsiTrafficBlock getWsiTraffic() {
		return trafficBlock;
	}

	/**
	 * Example: a server interstitial_timeout of 1000 becomes 3000, an interstitial_frequency of 0
	 * is kept so every tap qualifies, and an interval of 0 becomes 60000. When the preferences are
	 * null, only the request reference and its start time are reset.
	 */
	public void loadInterstitialSettings() {
		interstitialAd = null;
		lastInterstitialTime = 0;

		UserPreferences userPreferences = pageService.getUserPreferences();
		if ( userPreferences != null ) {
			interstitialEnabled = VerveUtils.isInterstitialEnabled( userPreferences );
			interstitialTimeout = ( (SettingsBase)userPreferences ).getInt( INTERSTITIAL_TIMEOUT_KEY, DEFAULT_SPLASH_TIMEOUT );
			if ( interstitialTimeout < DEFAULT_SPLASH_TIMEOUT ) {
				interstitialTimeout = DEFAULT_SPLASH_TIMEOUT;
			}
			interstitialFrequency = ( (SettingsBase)userPreferences ).getInt( INTERSTITIAL_FREQUENCY_KEY, DEFAULT_FREQUENCY );
			if ( interstitialFrequency < 0 ) {
				interstitialFrequency = DEFAULT_FREQUENCY;
			}
			interstitialInterval = ( (SettingsBase)userPreferences ).getInt( INTERSTITIAL_INTERVAL_KEY, DEFAULT_INTERVAL );
			if ( interstitialInterval <= 0 ) {
				interstitialInterval = DEFAULT_INTERVAL;
			}
			// Gallery interstitials are allowed only when interstitials are enabled at all.
			galleryInterstitialAllowed = VerveUtils.isGalleryInterstitialEnabled( userPreferences ) && interstitialEnabled;
			galleryInterstitialFrequency = ( (SettingsBase)userPreferences ).getInt( GALLERY_INTERSTITIAL_FREQUENCY_KEY, DEFAULT_GALLERY_FREQUENCY );
			if ( galleryInterstitialFrequency < 0 ) {
				galleryInterstitialFrequency = DEFAULT_GALLERY_FREQUENCY;
			}

			// These values come from VerveUtils extras rather than from userPreferences, and their
			// frequencies are used without clamping.
			galleryEnabled = VerveUtils.isExtraInterstitialEnabled();
			galleryInterstitialEnabled = VerveUtils.isExtraGalleryInterstitialEnabled() && galleryEnabled;
			adFrequency = VerveUtils.getExtraInterstitialFrequency();
			galleryFrequency = VerveUtils.getExtraGalleryInterstitialFrequency();
		}
	}

	/**
	 * Reads the splash ad settings from the server preferences. It raises the timeout to at least
	 * 3000 ms and replaces a non-positive duration or interval with 4000 ms or 900000 ms; with
	 * null preferences the current values remain.
	 */
	public void loadCachedContent() {
		UserPreferences userPreferences = pageService.getUserPreferences();
		if ( userPreferences != null ) {
			splashAdEnabled = VerveUtils.isSplashAdEnabled( userPreferences );
			splashTimeout = ( (SettingsBase)userPreferences ).getInt( "splashad_timeout", DEFAULT_SPLASH_TIMEOUT );
			if ( splashTimeout < DEFAULT_SPLASH_TIMEOUT ) {
				splashTimeout = DEFAULT_SPLASH_TIMEOUT;
			}
			splashDuration = ( (SettingsBase)userPreferences ).getInt( "splashad_duration", 4000 );
			if ( splashDuration <= 0 ) {
				splashDuration = 4000;
			}
			splashInterval = ( (SettingsBase)userPreferences ).getInt( "splashad_interval", 15 * 60 * 1000 );
			if ( splashInterval <= 0 ) {
				splashInterval = 15 * 60 * 1000;
			}
		}
	}

	public boolean isPaywallRequired() {
		return loginRequired;
	}

	/**
	 * The splash is shown before a hierarchy exists and whenever the page service is not
	 * registered.
	 */
	public boolean shouldShowSplash() {
		return rootBlock == null || !pageService.isRegistered();
	}

	/**
	 * True while no hierarchy is loaded, as after update dropped an expired one.
	 */
	public boolean isRefreshPending() {
		return rootBlock == null;
	}

	public boolean isInterstitialEnabled() {
		return interstitialEnabled;
	}

	public boolean isLiveStreamEnabled() {
		return liveStreamingBlock.isActive();
	}

	public boolean isRegistered() {
		return pageService.isRegistered();
	}

	/**
	 * True when the cached hierarchy and content are too old to be shown without reloading.
	 */
	public boolean isContentExpired() {
		return pageService.isHierarchyExpired();
	}

	public boolean hasPushBlock() {
		return hasPushBlock;
	}

	public boolean isSplashAdEnabled() {
		return splashAdEnabled;
	}

	public boolean isVideoInterstitialEnabled() {
		return galleryEnabled;
	}

	public void notifyLiveStreamingTapped() {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportLiveStreamingTapped();
		}
	}

	public void notifyMenuOpen() {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportMenuOpen();
		}
	}

	/**
	 * Each lifecycle call below is forwarded to every registered player in registration order.
	 */
	public void pauseVideoPlayers() {
		for ( PlaybackListener player : videoPlayers ) {
			player.onPause();
		}
	}

	public void resumeVideoPlayers() {
		for ( PlaybackListener player : videoPlayers ) {
			player.onResume();
		}
	}

	public void releaseVideoPlayers() {
		for ( PlaybackListener player : videoPlayers ) {
			player.onRelease();
		}
	}

	public void destroyVideoPlayers() {
		for ( PlaybackListener player : videoPlayers ) {
			player.onDestroy();
		}
	}

	public void startVideoPlayers() {
		for ( PlaybackListener player : videoPlayers ) {
			player.onStart();
		}
	}

	public void notifySplashAdRequest() {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportSplashAdRequest();
		}
	}

	public void notifyPushTapped() {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportTappingPushNotification();
		}
	}

	public void onWeatherProviderChanged() {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportWeatherIconTapped();
		}
	}

	/**
	 * Forced loading sequence again
	 */
	public void clearCache() {
		pageService.reset();
	}

	/**
	 * Also called from clearContent, so a new hierarchy starts counting from zero.
	 */
	public void resetInterstitialCounters() {
		splashTapCount = 0;
		interstitialTapCount = 0;
		splashShownCount = 0;
		interstitialShownCount = 0;
	}

	/**
	 * Resets each tracker; the content service's recorded views are uploaded separately by
	 * initSession.
	 */
	public void resetSession() {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reset();
		}
	}

	public ContentItem getShareContentItem() {
		return currentItem;
	}

	/**
	 * Polls every 1000 ms until configureAdUrl succeeds, with no retry limit; the no-argument
	 * Handler binds to the looper of the calling thread.
	 */
	public void retryAdInit() {
		if ( !configureAdUrl() ) {
			new Handler().postDelayed( new Runnable() {
				@Override
				public void run() {
					retryAdInit();
				}
			}, 1000 );
		}
	}

	public DisplayBlock getShareDisplayBlock() {
		return menuBlock;
	}

	/**
	 * Each forecast getter returns null until its load has succeeded, or has failed with cached
	 * data; the cast matches the payload stored by loadForecast or refreshWsiWeather.
	 */
	public Forecast getCustomForecast() {
		return wdtWeatherSecondary != null ? (Forecast)wdtWeatherSecondary.getPayload() : null;
	}

	public Forecast getForecast() {
		return wdtWeather != null ? (Forecast)wdtWeather.getPayload() : null;
	}

	public List<WsiLocation> getWsiLocations() {
		return wsiForecasts;
	}

	public WsiForecast getWsiForecast() {
		return wsiWeather != null ? (WsiForecast)wsiWeather.getPayload() : null;
	}

	public Lifecycle getLifecycle() {
		return pageService.getLifecycle();
	}

	public String getUserId() {
		return pageService.getDeviceId();
	}

	public DisplayBlock getFirstLeafBlock() {
		// hierarchyRoot must be loaded; isPersonalized checks this before calling.
		return findFirstLeaf( hierarchyRoot );
	}

	public ToolbarSource getToolbarConfig() {
		return toolbarSource;
	}

	public LiveStreamingBlock getLiveStreamingBlock() {
		return liveStreamingBlock;
	}

	public LiveStreamingItem getLiveStreamingItem() {
		return liveStreamingItem;
	}

	public LocaleInfo getCurrentLocale() {
		return pageService.getLocale();
	}

	/**
	 * Throws until setHierarchy has run, and again after clearHierarchy.
	 */
	public Map<Integer, DisplayBlock> getDisplayBlockMap() {
		if ( blockMap == null ) {
			throw new IllegalStateException( "Ensure Hierarchy" );
		}
		return blockMap;
	}

	public DisplayBlock getRootBlock() {
		if ( hierarchyRoot == null ) {
			throw new IllegalStateException( "Ensure Hierarchy" );
		}
		return hierarchyRoot;
	}

	public LoginBlock getPaywallConfig() {
		return savedPages;
	}

	/**
	 * Substring match on the type, checked on the block and then depth-first on its children;
	 * addSavedBlocks uses it to decide on a saved-photos entry.
	 */
	private boolean hasPhotoBlock( DisplayBlock parent ) {
		if ( parent.getType().contains( "photo" ) ) {
			return true;
		}
		for ( DisplayBlock child : parent.getChildren() ) {
			if ( hasPhotoBlock( child ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same search as hasPhotoBlock for "video", deciding on a saved-videos entry.
	 */
	private boolean hasVideoBlock( DisplayBlock parent ) {
		if ( parent.getType().contains( "video" ) ) {
			return true;
		}
		for ( DisplayBlock child : parent.getChildren() ) {
			if ( hasVideoBlock( child ) ) {
				return true;
			}
		}
		return false;
	}

	public VerveAdApi getAdApi() {
		return adApi;
	}

	public AppInfo getAppInfo() {
		return pageService.getAppInfo();
	}

	/**
	 * Appends saved stories after the highest existing display order, then saved photos and saved
	 * videos when the tree has such blocks. Example: children with orders 2, 5 and 3 give saved
	 * stories 6, then 7 and 8. Starting at -1 gives order 0 when there are no children. The ids
	 * are fixed, so the blocks are the same across reloads.
	 */
	private void addSavedBlocks( DisplayBlock hierarchy ) {
		int displayOrder = -1;
		for ( DisplayBlock block : hierarchy.getChildren() ) {
			displayOrder = Math.max( block.getDisplayOrder(), displayOrder );
		}
		displayOrder += 1;
		DisplayBlock block = new DisplayBlock();
		block.setId( 8951 );
		block.setAdCategoryId( 999 );
		block.setName( VerveApplication.getInstance().getString( R.string.saved_stories ) );
		block.setPartnerModuleId( ErrorCodes.code310 );
		block.setParentDbId( hierarchy.getId() );
		block.setType( "savedNews" );
		block.setContentType( "" );
		block.setIconStyle( "EditorialSaved.png" );
		block.setDisplayOrder( displayOrder );
		hierarchy.addChild( block );
		// The saved-stories type just added contains neither "photo" nor "video", so it does not
		// trigger these checks.
		if ( hasPhotoBlock( hierarchy ) ) {
			displayOrder += 1;
			DisplayBlock savedPhotosBlock = new DisplayBlock();
			savedPhotosBlock.setId( 8952 );
			savedPhotosBlock.setAdCategoryId( 999 );
			savedPhotosBlock.setName( VerveApplication.getInstance().getString( R.string.saved_photos ) );
			savedPhotosBlock.setPartnerModuleId( ErrorCodes.code311 );
			savedPhotosBlock.setParentDbId( hierarchy.getId() );
			savedPhotosBlock.setType( "savedPhotos" );
			savedPhotosBlock.setContentType( "" );
			savedPhotosBlock.setIconStyle( "PhotosSaved.png" );
			savedPhotosBlock.setDisplayOrder( displayOrder );
			hierarchy.addChild( savedPhotosBlock );
		}
		if ( hasVideoBlock( hierarchy ) ) {
			displayOrder += 1;
			DisplayBlock savedVideosBlock = new DisplayBlock();
			savedVideosBlock.setId( 8953 );
			savedVideosBlock.setAdCategoryId( 999 );
			savedVideosBlock.setName( VerveApplication.getInstance().getString( R.string.saved_videos ) );
			savedVideosBlock.setPartnerModuleId( ErrorCodes.code312 );
			savedVideosBlock.setParentDbId( hierarchy.getId() );
			savedVideosBlock.setType( "savedVideos" );
			savedVideosBlock.setContentType( "" );
			savedVideosBlock.setIconStyle( "VideoSaved.png" );
			savedVideosBlock.setDisplayOrder( displayOrder );
			hierarchy.addChild( savedVideosBlock );
		}
	}

	/**
	 * Builds a new tree from copies and leaves the delivered tree unchanged. A skipped child is
	 * dropped with its whole subtree, and kept children are filtered recursively, so the rules
	 * apply at every level.
	 */
	private DisplayBlock filterBlocks( DisplayBlock parent ) {
		DisplayBlock result = parent.copyWithoutChildren();
		// do filtering here
		for ( DisplayBlock child : parent.getChildren() ) {
			if ( child.isBreaking() ) {
				String message = "removed \"" + child.getName() + "\" from menu hierarchy - breaking block";
				VerveLogger.log( message );
			}
			else if ( "liveStreamingModule".equalsIgnoreCase( child.getType() ) ) {
				String message = "removed \"" + child.getName() + "\" from menu hierarchy - live streaming block";
				VerveLogger.log( message );
			}
			else if ( child.getType().contains( "Grouping" ) && child.getChildren().isEmpty() ) {
				String message = "removed \"" + child.getName() + "\" from menu hierarchy - empty grouping block";
				VerveLogger.log( message );
			}
			else {
				// Applies only to static-link blocks whose URL carries WLAPP_URL_TYPE; when no
				// push handler is set, such a block is kept without the fragment check.
				if ( child.getType().contains( STATIC_LINK_TYPE ) && child.getXmlUrl().contains( WLAPP_URL_TYPE ) ) {
					String xmlUrl = child.getXmlUrl();
					// app links without a built-in handler are dropped unless the app knows how to open them
					if ( !xmlUrl.contains( "accuweather" ) && !xmlUrl.contains( "wsiforecast" ) && !xmlUrl.contains( "wsiradar" )
							&& !xmlUrl.contains( "wsitraffic" ) && !xmlUrl.contains( "wdtweather" ) && !xmlUrl.contains( "login" )
							&& !xmlUrl.contains( PUSH_TYPE ) && VerveApplication.getInstance().getPushHandler() != null
							&& !xmlUrl.contains( "usernews" ) ) {
						Uri uri = Uri.parse( xmlUrl );
						if ( VerveApplication.getInstance().getAdConfig().getPublisher().createFragment( uri ) == null ) {
							String message = "removed \"" + child.getName() + "\" from menu hierarchy - we don't know how to handle: " + xmlUrl;
							VerveLogger.log( message );
							continue;
						}
					}
				}
				result.addChild( filterBlocks( child ) );
			}
		}
		return result;
	}

	/**
	 * Fills blockMap in pre-order; if two blocks share an id, the one visited later wins.
	 */
	private void indexBlocks( DisplayBlock parent ) {
		blockMap.put( parent.getId(), parent );
		for ( DisplayBlock block : parent.getChildren() ) {
			indexBlocks( block );
		}
	}

	/**
	 * When registered, a positive delay uses the delayed highlights load. Otherwise the request
	 * runs through plain loadContent after registration, with no delay or highlights. Registration
	 * errors reach the listener as RegistrationError, and a locale list as OopsSomethingWentWrong.
	 */
	public void requestPersonalizedContent( final ContentRequest request, final long delay, final SessionListener listener ) {
		if ( !isRegistered() ) {
			registerLocale( pageService.getLocale(), new LocaleListener() {
				@Override
				public void onRegistered( RegistrationInfo info ) {
					VerveUtils.applyRegistration( adApi, info );
				}

				@Override
				public void onReady() {
					pageService.loadContent( request, listener );
					ContentApiManager.this.onRegistered();
				}

				@Override
				public void onError( ContentError error ) {
					listener.onFailure( new ContentError( ContentError.ErrorType.RegistrationError ) );
				}

				@Override
				public void onLocales( List<LocaleInfo> events ) {
					listener.onFailure( new ContentError( ContentError.ErrorType.OopsSomethingWentWrong ) );
				}
			} );
		}
		else {
			if ( delay > 0 ) {
				pageService.loadContentWithHighlights( request, delay, listener );
			}
			else {
				pageService.loadContentWithHighlights( request, listener );
			}
		}
	}

	public void removeCallback( String key ) {
		callbacks.remove( key );
	}

	public ContentPage getCachedPage() {
		return pageList;
	}

	/**
	 * Sets the featured flag on the first item with the same guid across all bars; the labelled
	 * break leaves both loops after that match. Does nothing before breaking news has loaded.
	 */
	private void updateBreakingItem( ContentItem item, boolean featured ) {
		if ( breakingItems == null ) {
			return;
		}
		ItemLoop:
		for ( BreakingNewsItem bn : breakingItems ) {
			for ( ContentItem ci : bn.getItems() ) {
				if ( ci.getGuid().equals( item.getGuid() ) ) {
					ci.setFeatured( featured );
					break ItemLoop;
				}
			}

		}
	}

	public List<CityLocation> getAccuWeatherLocations() {
		return accuForecasts;
	}

	@Nullable
	public WeatherData getWeatherData() {
		return accuWeather != null ? (WeatherData)accuWeather.getPayload() : null;
	}

	/**
	 * A breaking contentModule is collected as it is, and its children are not searched; any other
	 * block is searched recursively. Example: [Group [breaking contentModule, Story]] yields just
	 * the breaking module.
	 */
	private List<DisplayBlock> filterBreakingBlocks( List<DisplayBlock> children ) {
		if ( children.isEmpty() ) {
			return Collections.emptyList();
		}
		List<DisplayBlock> result = new ArrayList<>();
		for ( DisplayBlock child : children ) {
			if ( child.isBreaking() && "contentModule".equals( child.getType() ) ) {
				result.add( child );
			}
			else {
				List<DisplayBlock> list = filterBreakingBlocks( child.getChildren() );
				if ( !list.isEmpty() ) {
					result.addAll( list );
				}
			}
		}
		return result;
	}

	private void setBreakingBlocks( List<DisplayBlock> children ) {
		breakingBlocks = filterBreakingBlocks( children );
	}

	public void removeSavedItem( ContentItem item, boolean video ) {
		pageService.removeSavedItem( item, video );
		if ( video ) {
			AppPreferences.getInstance().setSavedVideosLast( new Date().getTime() );
		}
		else {
			AppPreferences.getInstance().setSavedNewsLast( new Date().getTime() );
			// Unsaving marks the matching breaking item as not featured, whereas
			// addSavedItem(false) marks it as featured.
			updateBreakingItem( item, false );
		}
	}

	/**
	 * The key is the current time in ms followed by a random long, both as decimal text, so two
	 * registrations in the same millisecond still differ in the random part.
	 */
	public String registerCallback( BlockContent content ) {
		Random random = new Random();
		String key = String.valueOf( System.currentTimeMillis() ) + String.valueOf( random.nextLong() );
		callbacks.put( key, content );
		return key;
	}

	public void setSearchBlock( DisplayBlock currentBlock ) {
		this.currentBlock = currentBlock;
	}

	public void setWsiLocations( List<WsiLocation> wsiForecasts ) {
		this.wsiForecasts = wsiForecasts;
	}

	public BlockContent getCallback( String key ) {
		return callbacks.get( key );
	}

	/**
	 * True only when a hierarchy is loaded and the name equals that of its first leaf block.
	 */
	public boolean isPersonalized( String blockName ) {
		if ( hierarchyRoot != null ) {
			DisplayBlock leaf = getFirstLeafBlock();
			return leaf != null && blockName.equals( leaf.getName() );
		}
		return false;
	}

	/**
	 * Reloads when forced, when nothing is cached, when the cache is 30 minutes old or older, or
	 * whenever the app has a location; otherwise onDataChanged is called at once with the cached
	 * forecast.
	 */
	public void refreshWsiWeather( boolean force, WeatherDataListener listener ) {
		if ( wsiLoading ) {
			VerveLogger.log( "loadWsiWeatherData already in progress!" );
			if ( listener != null ) {
				listener.onError( new IllegalStateException( "Already in progress!" ) );
			}
			return;
		}

		if ( wsiForecastBlock == null && listener != null ) {
			listener.onError( new IllegalStateException( "wsiForecastBlock is null" ) );
		}

		if ( force || wsiWeather == null || ( new Date().getTime() - wsiWeather.getTimestamp().getTime() >= THIRTY_MINUTES_MS ) || VerveApplication.getInstance().hasLocation() ) {
			wsiLoading = true;
			final WsiForecastLoader loader = new WsiForecastLoader();
			final ForecastListener forecastListener = new ForecastListener() {

				@Override
				public void onEntriesLoaded( List<WsiLocation> locations ) {
					// Result of a device-location search: the first match is saved, and its
					// forecast is requested with this same listener.
					if ( locations != null && locations.size() > 0 ) {
						WsiLocation location = locations.get( 0 );
						AppPreferences.getInstance().setWsiLocation( location, true );
						loader.requestForecast( location.getLocationId(), this );
					}
					else {
						onForecastFailed( new IllegalStateException( "unknown weather location" ) );
					}
				}

				@Override
				public void onForecastLoaded( WsiForecast forecast ) {
					wsiWeather = new TimestampedValue( new Date(), forecast );
					wsiLoading = false;
					if ( listener != null ) {
						listener.onDataChanged();
					}
				}

				@Override
				public void onForecastFailed( Exception error ) {
					// A failed forced refresh drops the cache, while a failed normal refresh keeps
					// the old forecast.
					if ( force ) {
						wsiWeather = null;
					}
					wsiLoading = false;
					if ( listener != null ) {
						listener.onError( error );
					}
				}

			};
			Location location = VerveApplication.getInstance().refreshLocation();
			WsiLocation loc = AppPreferences.getInstance().getWsiLocation();
			boolean locationFallback = AppPreferences.getInstance().isWsiWeatherLocationFallback();
			// The saved location is used unless it came from a city fallback and a device location
			// now exists. Next comes the device location, which clears the fallback flag. Last is
			// the city configured in the block, which sets the flag so that the next call with a
			// device location switches to it.
			if ( loc != null && ( locationFallback == false || location == null ) ) {
				loader.requestForecast( loc.getLocationId(), forecastListener );
			}
			else if ( location != null ) {
				loader.requestLocation( location, forecastListener );
				AppPreferences.getInstance().setWsiWeatherLocationFallback( false );
			}
			else if ( wsiForecastBlock != null ) {
				loader.requestCity( wsiForecastBlock.getLocation(), forecastListener );
				AppPreferences.getInstance().setWsiWeatherLocationFallback( true );
			}
		}
		else {
			if ( listener != null ) {
				listener.onDataChanged();
			}
		}
	}

	/**
	 * Lazily creates the single instance; the application argument is used only on that first
	 * call.
	 */
	public static ContentApiManager getInstance( Application application ) {
		if ( instance == null ) {
			instance = new ContentApiManager( application );
		}
		return instance;
	}

	/**
	 * The paywall digest is saved to preferences before the reset, so setHierarchy can compare it
	 * with the next hierarchy's paywall. Clearing rootBlock makes the next loadHierarchy fetch
	 * from the service.
	 */
	public void clearHierarchy() {
		rootBlock = null;
		hierarchyRoot = null;
		blockMap = null;
		breakingBlocks = null;
		breakingItems = null;
		breakingTime = 0;
		if ( accuWeatherBlock != null ) {
			accuWeatherBlock.reset();
		}
		if ( wsiForecastBlock != null ) {
			wsiForecastBlock.reset();
		}
		if ( wsiRadarBlock != null ) {
			wsiRadarBlock.reset();
		}
		if ( wdtForecastBlock != null ) {
			wdtForecastBlock.reset();
		}
		if ( savedPages != null ) {
			if ( savedPages.isEnabled() ) {
				AppPreferences.getInstance().setLoginPassword( savedPages.getPasswordDigest() );
			}
			savedPages.reset();
		}
		if ( liveStreamingBlock != null ) {
			liveStreamingBlock.reset();
		}
		liveStreamingItem = null;
		clearContent();
	}

	/**
	 * Ad connections use a 5-minute timeout (300000 ms).
	 */
	private void initAdApi( Context context ) {
		adApi = new VerveAdApi( context );
		ConnectionHelper.ConnectionParams params = new ConnectionHelper.ConnectionParams();
		params.timeout = 5 * 60 * 1000;
		params.cookiePolicy = 0;
		adApi.setConnectionParams( params );
	}

	public void setLocation( Location location ) {
		pageService.setLocation( location );
	}

	public void setLifecycle( Lifecycle pageReport ) {
		pageService.setLifecycle( pageReport );
	}

	public void fetchLocales( LocaleListListener listener ) {
		pageService.loadLocales( listener );
	}

	/**
	 * Only stores the locale for getPendingLink; registration here uses pageService.getLocale, not
	 * this value.
	 */
	public void setLocale( LocaleInfo link ) {
		pendingLink = link;
	}

	/**
	 * A null locale registers with the service's own default.
	 */
	public void registerLocale( final LocaleInfo appInfo, final LocaleListener regListener ) {
		if ( appInfo != null ) {
			pageService.register( appInfo, regListener );
		}
		else {
			pageService.register( regListener );
		}
	}

	public void requestContent( ContentRequest request, SessionListener listener ) {
		requestContentWithDelay( request, 0, listener );
	}

	/**
	 * Only a registered session uses the delay; a request made before registration runs without it
	 * once registration is ready.
	 */
	public void requestContentWithDelay( final ContentRequest request, final long delay, final SessionListener listener ) {
		if ( !isRegistered() ) {
			registerLocale( pageService.getLocale(), new LocaleListener() {
				@Override
				public void onRegistered( RegistrationInfo info ) {
					VerveUtils.applyRegistration( adApi, info );
				}

				@Override
				public void onReady() {
					pageService.loadContent( request, listener );
					ContentApiManager.this.onRegistered();
				}

				@Override
				public void onError( ContentError error ) {
					listener.onFailure( new ContentError( ContentError.ErrorType.RegistrationError ) );
				}

				@Override
				public void onLocales( List<LocaleInfo> events ) {
					listener.onFailure( new ContentError( ContentError.ErrorType.OopsSomethingWentWrong ) );
				}
			} );
		}
		else {
			if ( delay > 0 ) {
				pageService.loadContent( request, delay, listener );
			}
			else {
				pageService.loadContent( request, listener );
			}
		}
	}

	public List<LocaleInfo> getLocales() {
		return links;
	}

	/**
	 * Same registration wrapper as the content requests, but failures go to DataListener.onError.
	 */
	public void search( final SearchRequest request, final DataListener listener ) {
		if ( !isRegistered() ) {
			registerLocale( pageService.getLocale(), new LocaleListener() {
				@Override
				public void onRegistered( RegistrationInfo info ) {
					VerveUtils.applyRegistration( adApi, info );
				}

				@Override
				public void onReady() {
					pageService.search( request, listener );
					ContentApiManager.this.onRegistered();
				}

				@Override
				public void onError( ContentError error ) {
					listener.onError( new ContentError( ContentError.ErrorType.RegistrationError ) );
				}

				@Override
				public void onLocales( List<LocaleInfo> events ) {
					listener.onError( new ContentError( ContentError.ErrorType.OopsSomethingWentWrong ) );
				}
			} );

		}
		else {
			pageService.search( request, listener );
		}
	}

	public void reportSaveStory( DisplayBlock trackerBlock, ContentItem trackerItem ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportSaveStory( trackerBlock, trackerItem );
		}
	}

	/**
	 * Same registration wrapper, with failures mapped onto the lookup listener.
	 */
	public void requestLookup( final ContentLookupRequest request, final ContentLookupListener listener ) {
		if ( !isRegistered() ) {
			registerLocale( pageService.getLocale(), new LocaleListener() {
				@Override
				public void onRegistered( RegistrationInfo info ) {
					VerveUtils.applyRegistration( adApi, info );
				}

				@Override
				public void onReady() {
					pageService.lookupContent( request, listener );
					ContentApiManager.this.onRegistered();
				}

				@Override
				public void onError( ContentError error ) {
					listener.onFailure( new ContentError( ContentError.ErrorType.RegistrationError ) );
				}

				@Override
				public void onLocales( List<LocaleInfo> events ) {
					listener.onFailure( new ContentError( ContentError.ErrorType.OopsSomethingWentWrong ) );
				}
			} );
		}
		else {
			pageService.lookupContent( request, listener );
		}

	}

	/**
	 * Uploads the page views that reportPageview recorded so far.
	 */
	public void initSession() {
		VerveLogger.log( "Flushing page reports" );
		pageService.flush();
	}

	public void setLocales( List<LocaleInfo> links ) {
		this.links = links;
	}

	public void detachListener( BaseAdActivity context ) {
		for ( PlaybackListener player : videoPlayers ) {
			player.onActivityDetached( context );
		}
	}

	/**
	 * Saved news and saved videos keep separate last-changed times; only saved news touches the
	 * breaking-news items.
	 */
	public void addSavedItem( ContentItem item, boolean video ) {
		pageService.addSavedItem( item, video );
		if ( video ) {
			AppPreferences.getInstance().setSavedVideosLast( new Date().getTime() );
		}
		else {
			AppPreferences.getInstance().setSavedNewsLast( new Date().getTime() );
			updateBreakingItem( item, true );
		}
	}

	public void setShareDisplayBlock( DisplayBlock menuBlock ) {
		this.menuBlock = menuBlock;
	}

	/**
	 * Primary forecast load: the null destination makes loadForecast use the weather block's own
	 * mode and the primary cache.
	 */
	public synchronized void loadWeather( boolean force, WeatherDataListener listener ) {
		loadForecast( force, listener, null );
	}

	/**
	 * Forwarded to every registered player.
	 */
	public void setVideoPosition( int videoPosition ) {
		for ( PlaybackListener player : videoPlayers ) {
			player.setPosition( videoPosition );
		}
	}

	public void setSearchItems( List<ContentItem> contentItems ) {
		this.contentItems = contentItems;
	}

	/**
	 * Counters are advanced before the check, so with a gallery interstitial frequency of 7 the
	 * seventh tap is the first to qualify.
	 */
	public void openBlock( DisplayBlock block, Activity activity ) {
		interstitialTapCount++;
		interstitialShownCount++;
		int interstitialType = computeInterstitialTapType();
		if ( interstitialType != InterstitialType.NONE ) {
			showInterstitial( block, activity, interstitialType );
		}
	}

	public AccuWeatherBlock getAccuWeather() {
		return accuWeatherBlock;
	}

	public void getSavedPhotos( final MediaListListener listener, final boolean images ) {
		pageService.loadSavedMedia( listener, images );
	}

	public void reportBreakingTap( DisplayBlock trackerBlock, ContentItem trackerItem ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportTappingBreakingNewsBar( trackerBlock, trackerItem );
		}
	}

	/**
	 * Records the saved-photos change time after handing the item to the service.
	 */
	public void savePhoto( final MediaItem item, final int thumbWidth, final int thumbHeight, final int rawWidth, final int rawHeight ) {
		pageService.saveMedia( item, thumbWidth, thumbHeight, rawWidth, rawHeight );
		AppPreferences.getInstance().setSavedPhotosLast( new Date().getTime() );
	}

	public void attachListener( BaseAdActivity context ) {
		for ( PlaybackListener player : videoPlayers ) {
			player.onActivityAttached( context );
		}
	}

	public void removeSavedPhoto( final MediaItem item ) {
		pageService.removeSavedMedia( item );
		AppPreferences.getInstance().setSavedPhotosLast( new Date().getTime() );
	}

	public void reportThumbView( DisplayBlock trackerBlock, ContentItem trackerItem ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportMediaThumbsView( trackerBlock, trackerItem );
		}
	}

	public void notifyVideoUrl( String videoUrl ) {
		for ( PlaybackListener player : videoPlayers ) {
			player.setVideoUrl( videoUrl );
		}
	}

	public void checkPhotoSaved( final ResultCallback callback, String url ) {
		pageService.checkMediaSaved( callback, url );
	}

	/**
	 * Each player gets the content service as its tracker; the list has no duplicate check, so
	 * calling this twice adds the players again.
	 */
	public void registerVideoPlayers( AppConfig config ) {
		for ( PlaybackListener player : config.getVideoPlayHandlers() ) {
			player.setTracker( pageService );
			videoPlayers.add( player );
		}
	}

	public void loadImagePath( MediaListListener listener, String imageUrl, int width, int height ) {
		pageService.loadImagePath( listener, imageUrl, width, height );
	}

	/**
	 * Refreshes the configuration: when forced, or when the cached hierarchy has expired, it is
	 * dropped and loaded again. A null listener is not told the result.
	 */
	public void update( boolean force, @Nullable final BlockListener listener ) {
		if ( force || isContentExpired() ) {
			clearHierarchy();
			loadHierarchy( new BlockListener() {
				@Override
				public void onDisplayBlock( DisplayBlock block ) {
					if ( listener != null ) {
						listener.onDisplayBlock( block );
					}
				}

				@Override
				public void onItem( ContentError error ) {
					if ( listener != null ) {
						listener.onItem( error );
					}
				}
			} );
		}
	}

	/**
	 * With a hierarchy already loaded, the listener is answered synchronously with rootBlock and
	 * no request is made. The listener is called without a null check, so it must not be null.
	 */
	public void loadHierarchy( final BlockListener listener ) {
		if ( rootBlock != null ) {
			listener.onDisplayBlock( rootBlock );
			return;
		}
		final BlockListener blockListener = new BlockListener() {

			@Override
			public void onDisplayBlock( DisplayBlock child ) {
				// setHierarchy runs before the caller is notified, so getRootBlock and
				// getDisplayBlockMap are usable inside onDisplayBlock.
				setHierarchy( child );
				// Callers get the unfiltered tree with the saved-item blocks, not the filtered
				// copy.
				listener.onDisplayBlock( rootBlock );
			}

			@Override
			public void onItem( ContentError error ) {
				listener.onItem( error );
			}

		};
		if ( !isRegistered() ) {
			registerLocale( pageService.getLocale(), new LocaleListener() {
				@Override
				public void onRegistered( RegistrationInfo info ) {
					VerveUtils.applyRegistration( adApi, info );
				}

				@Override
				public void onReady() {
					pageService.loadHierarchy( blockListener );
					ContentApiManager.this.onRegistered();
				}

				@Override
				public void onError( ContentError error ) {
					listener.onItem( new ContentError( ContentError.ErrorType.RegistrationError ) );
				}

				@Override
				public void onLocales( List<LocaleInfo> events ) {
					listener.onItem( new ContentError( ContentError.ErrorType.OopsSomethingWentWrong ) );
				}
			} );
		}
		else {
			pageService.loadHierarchy( blockListener );
		}
	}

	public void removeListener( BaseAdActivity context ) {
		for ( PlaybackListener player : videoPlayers ) {
			player.onActivityUnregistered( context );
		}
	}

	public void setVideoMuted( boolean isMuted ) {
		for ( PlaybackListener player : videoPlayers ) {
			player.setMuted( isMuted );
		}
	}

	public void onVideoProgress( int progress ) {
		for ( PlaybackListener player : videoPlayers ) {
			player.onProgress( progress );
		}
	}

	/**
	 * On success the item is stored for getLiveStreamingItem before the callback runs; a failure
	 * leaves the previous item.
	 */
	public void loadLiveStreaming( final LoadCallback callback ) {
		final LiveStreamingListener listener = new LiveStreamingListener() {

			@Override
			public void onSuccess( LiveStreamingItem item ) {
				liveStreamingItem = item;
				callback.onSuccess();
			}

			@Override
			public void onFailure( Exception ex ) {
				callback.onFailure();
			}

		};
		pageService.loadLiveStream( listener, getCurrentLocale() );
	}

	public interface LoadCallback {

		void onSuccess();

		void onFailure();

	}

	/**
	 * Locked only when the paywall block is enabled and the given block equals the paywall's
	 * block.
	 */
	public boolean isBlockLocked( DisplayBlock block ) {
		if ( block == null ) {
			return false;
		}
		return savedPages != null ? savedPages.isEnabled() && block.equals( savedPages.getBlock() ) : false;
	}

	/**
	 * Walks the filtered tree depth-first instead of reading blockMap, and returns the first match
	 * in pre-order.
	 */
	public DisplayBlock findBlockById( int id ) {
		if ( hierarchyRoot != null )
			return findBlockByIdIn( hierarchyRoot, id );
		return null;
	}

	private DisplayBlock findBlockByIdIn( DisplayBlock parent, int id ) {
		if ( parent.getId() == id ) {
			return parent;
		}
		for ( DisplayBlock child : parent.getChildren() ) {
			DisplayBlock result = findBlockByIdIn( child, id );
			if ( result != null ) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Checks the block's own URL and then its descendants for the PUSH_TYPE marker; a null root
	 * gives false.
	 */
	boolean hasUaRichPush( DisplayBlock root, String uaType ) {
		if ( root == null ) {
			return false;
		}
		String xmlUrl = root.getXmlUrl();
		if ( xmlUrl != null && xmlUrl.contains( PUSH_TYPE ) ) {
			return true;
		}
		for ( DisplayBlock child : root.getChildren() ) {
			if ( hasUaRichPush( child, uaType ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * While a load runs, callers get the current items, or an empty list, at once. Items loaded
	 * less than a minute ago are returned without loading. Otherwise one content request is sent
	 * per breaking block, and the callback fires once the number of answers reaches the block
	 * count.
	 */
	public void loadBreakingNews( final ContentCallback callback ) {
		if ( breakingLoading ) {
			callback.onContentLoaded( breakingItems == null ? new ArrayList<BreakingNewsItem>() : breakingItems );
			return;
		}
		if ( breakingItems != null && new Date().getTime() - breakingTime < ONE_MINUTE_MS ) {
			VerveLogger.log( "content for breaking news bar is up-to-date" );
			callback.onContentLoaded( breakingItems );
		}
		else if ( breakingBlocks != null && breakingBlocks.size() > 0 ) {
			VerveLogger.log( "loading content for breaking news bar - breaking DisplayBlocks:" + breakingBlocks.size() );
			breakingLoading = true;
			final int count = breakingBlocks.size();
			final List<BreakingNewsItem> results = new ArrayList<>();
			for ( int i = 0; i < breakingBlocks.size(); i++ ) {
				final DisplayBlock block = breakingBlocks.get( i );
				ContentRequest req = new ContentRequest( block );
				requestContent( req, new SessionListener() {

					@Override
					public void onSuccess( ContentPage page ) {
						// Results are appended in the order the answers arrive, not in block
						// order.
						results.add( new BreakingNewsItem( page.getBlock(), page.getItems() ) );
						if ( results.size() == count ) {
							VerveLogger.log( "loading content for breaking news bar finished" );
							breakingItems = results;
							breakingTime = new Date().getTime();
							breakingLoading = false;
							callback.onContentLoaded( breakingItems );
						}
					}

					@Override
					public void onFailure( ContentError error ) {
						// A failed block still counts toward completion, with an empty item list.
						results.add( new BreakingNewsItem( block, new ArrayList<ContentItem>() ) );
						if ( results.size() == count ) {
							VerveLogger.log( "loading content for breaking news bar finished - 1 or more failed!!!" );
							breakingItems = results;
							breakingTime = new Date().getTime();
							breakingLoading = false;
							callback.onContentLoaded( breakingItems );
						}
					}

				} );
			}
		}
		else {
			VerveLogger.log( "loading content for breaking news bar failed - no breaking DisplayBlock" );
			callback.onContentFailed( new IllegalStateException( "no breaking DisplayBlock" ) );
		}
	}


	/**
	 * Drops the per-screen state, the primary weather caches and the interstitial counters; the
	 * hierarchy fields are left as they are.
	 */
	public void clearContent() {
		currentBlock = null;
		contentItems = null;
		callbacks.clear();
		links = null;
		pageList = null;
		menuBlock = null;
		currentItem = null;
		accuForecasts = null;
		accuWeather = null;
		wsiWeather = null;
		wdtWeather = null;
		resetInterstitialCounters();
	}

	public void setCachedPage( ContentPage pageList ) {
		this.pageList = pageList;
	}

	public void setShareContentItem( ContentItem currentItem ) {
		this.currentItem = currentItem;
	}

	public void setAccuWeatherLocations( List<CityLocation> accuForecasts ) {
		this.accuForecasts = accuForecasts;
	}

	public void setIntentUri( Uri imageUri ) {
		this.intentUri = imageUri;
	}

	/**
	 * Same caching as refreshWsiWeather, except that a known device location does not force a
	 * reload; a null block reports an error and stops.
	 */
	public void refreshAccuWeather( boolean force, WeatherDataListener listener ) {
		if ( accuLoading ) {
			VerveLogger.log( "loadAccuWeatherData already in progress." );
			if ( listener != null ) {
				listener.onError( new IllegalStateException( "Allready in progress!" ) );
			}
			return;
		}

		if ( accuWeatherBlock == null ) {
			if ( listener != null ) {
				listener.onError( new IllegalStateException( "accuWeatherBlock is null" ) );
			}
			return;
		}
		if ( force || accuWeather == null || ( new Date().getTime() - accuWeather.getTimestamp().getTime() >= THIRTY_MINUTES_MS ) ) {
			accuLoading = true;
			WeatherListener weatherListener = new WeatherListener() {
				@Override
				public void onWeatherLoaded( WeatherData data ) {
					accuWeather = new TimestampedValue( new Date(), data );
					accuLoading = false;
					if ( listener != null ) {
						listener.onDataChanged();
					}
				}

				@Override
				public void onWeatherError( Exception error ) {
					if ( force ) {
						accuWeather = null;
					}
					accuLoading = false;
					if ( listener != null ) {
						listener.onError( error );
					}
				}
			};

			AccuWeatherClient weatherClient = new AccuWeatherClient();
			weatherClient.loadWeather( accuWeatherBlock, weatherListener );
		}
		else {
			if ( listener != null ) {
				listener.onDataChanged();
			}
		}
	}

	/**
	 * An empty destination selects the primary cache wdtWeather, and any other the secondary
	 * cache. On error, the exception's cached forecast and its cache time are stored, so later
	 * calls judge freshness by when that data was cached.
	 */
	public synchronized void loadForecast( boolean force, final WeatherDataListener listener, final String destination ) {
		if ( wdtForecastBlock == null && listener != null ) {
			listener.onError( new IllegalStateException( "wdtForecastBlock is null" ) );
		}
		final WeatherDownloader downloader = new WeatherDownloader( VerveApplication.getInstance().getApplicationContext() );
		DownloadCallback weatherDownloadCallback = new DownloadCallback() {
			@Override
			public void onSuccess( Forecast result ) {
				if ( TextUtils.isEmpty( destination ) ) {
					wdtWeather = new TimestampedValue( new Date(), result );
				}
				else {
					wdtWeatherSecondary = new TimestampedValue( new Date(), result );
				}
				if ( listener != null ) {
					listener.onDataChanged();
				}
			}

			@Override
			public void onError( WeatherException error ) {
				if ( TextUtils.isEmpty( destination ) ) {
					wdtWeather = new TimestampedValue( new Date( error.getCachedAt() ), error.getCachedData() );
				}
				else {
					wdtWeatherSecondary = new TimestampedValue( new Date( error.getCachedAt() ), error.getCachedData() );
				}

				if ( listener != null ) {
					listener.onError( error );
				}
			}
		};

		// Example: with a secondary forecast 10 minutes old and no force, a device location falls
		// through to the last branch and fetches again. Without a location and with a fresh
		// primary forecast, only onDataChanged is called.
		if ( !TextUtils.isEmpty( destination ) ) {
			if ( force || wdtWeatherSecondary == null || ( new Date().getTime() - wdtWeatherSecondary.getTimestamp().getTime() >= THIRTY_MINUTES_MS ) ) {
				downloader.fetchForecast( buildWeatherLocation( destination ), weatherDownloadCallback );
			} else if ( !force && wdtWeather != null && ( new Date().getTime() - wdtWeather.getTimestamp().getTime() < THIRTY_MINUTES_MS ) && !VerveApplication.getInstance().hasLocation() ) {
				if ( listener != null ) {
					listener.onDataChanged();
				}
			} else {
				downloader.fetchForecast( buildWeatherLocation( destination ), weatherDownloadCallback );
			}
		}
		else if ( force || wdtWeather == null || ( new Date().getTime() - wdtWeather.getTimestamp().getTime() >= THIRTY_MINUTES_MS ) || VerveApplication.getInstance().hasLocation() ) {
			downloader.fetchForecast( buildWeatherLocation( destination ), weatherDownloadCallback );
		}
		else {
			if ( listener != null ) {
				listener.onDataChanged();
			}
		}
	}

	/**
	 * Chooses the forecast location from a mode. A secondary request takes it from the dest query
	 * parameter of the HTML-unescaped destination URL, the primary one from the weather block's
	 * mode; an empty mode counts as current.
	 */
	private LocationItem buildWeatherLocation( String destination ) {
		LocationItem temp;
		String tempDestination;
		boolean isSecondary = true;
		if ( !TextUtils.isEmpty( destination ) ) {
			destination = VerveUtils.fromHtml( destination ).toString();
			tempDestination = Uri.parse( destination ).getQueryParameter( DEST_KEY );
		} else {
			tempDestination = getWdtLocation().getMode();
			isSecondary = false;
		}

		if ( TextUtils.isEmpty( tempDestination ) ) {
			tempDestination = "current";
		}

		// a location item of type 1 stands for the device's current location
		switch ( tempDestination.toLowerCase() ) {
			// "lock" always uses the configured coordinates.
			case "lock":
				return buildWdtLocation( isSecondary, destination );
			// A secondary request uses the saved pseudo location when it has coordinates. The
			// primary one uses the saved location only when it is a device-location item and
			// location access is enabled. Otherwise the configured coordinates apply.
			case "priority":
				if ( isSecondary ) {
					temp = AppPreferences.getInstance().getWdtPseudoSelectedLocation();
					if ( temp != null && temp.getLatLng() != null ) {
						return temp;
					}
				} else {
					temp = AppPreferences.getInstance().getWdtSelectedLocation();
					if ( temp != null && temp.getLatLng() != null && temp.getType() == 1 && VerveUtils.isLocationEnabled( appContext ) ) {
						return temp;
					}
				}
				return buildWdtLocation( isSecondary, destination );
			case "current":
			default:
				if ( isSecondary ) {
					temp = AppPreferences.getInstance().getWdtPseudoSelectedLocation();
				} else {
					temp = AppPreferences.getInstance().getWdtSelectedLocation();
				}

				// A saved item that is not a device-location entry wins. Otherwise the device
				// location is tried, refreshed first when missing or when its longitude is zero,
				// and the configured coordinates are the last resort.
				if ( temp != null && temp.getLatLng() != null && temp.getType() != 1 ) {
					return temp;
				} else {
					Location lastLocation = VerveApplication.getInstance().getLastLocation();

					if ( lastLocation == null || lastLocation.getLongitude() == 0 || lastLocation.getLongitude() == 0 ) {
						lastLocation = VerveApplication.getInstance().refreshLocation();
					}

					if ( lastLocation != null && lastLocation.getLongitude() != 0 && lastLocation.getLongitude() != 0 ) {
						return new LocationItem( buildLocation( lastLocation.getLatitude(), lastLocation.getLongitude() ), 1 );
					} else {
						return buildWdtLocation( isSecondary, destination );
					}
				}
		}
	}

	/**
	 * A secondary request reads the latitude and longitude query parameters from the destination
	 * URL, the primary one the weather block's values. A missing parameter makes
	 * Double.parseDouble throw NullPointerException and a malformed one NumberFormatException;
	 * both give a 0.0, 0.0 location.
	 */
	private LocationItem buildWdtLocation( boolean isSecondary, String destination ) {
		try {
			double latitude;
			double longitude;
			if ( isSecondary ) {
				latitude = Double.parseDouble( Uri.parse( destination ).getQueryParameter( LATITUDE_KEY ) );
				longitude = Double.parseDouble( Uri.parse( destination ).getQueryParameter( LONGITUDE_KEY ) );
			} else {
				latitude = wdtForecastBlock.getLatitude();
				longitude = wdtForecastBlock.getLongitude();
			}
			// Built without a type, unlike the device-location items created with type 1.
			return new LocationItem( buildLocation( latitude, longitude ) );
		} catch ( NumberFormatException | NullPointerException exc ) {
			return new LocationItem( buildLocation( 0.0, 0.0 ) );
		}
	}

	private Place buildLocation( double latitude, double longitude ) {
		Place tempPlace = new Place();
		tempPlace.setLatLng( latitude, longitude );
		return tempPlace;
	}

	public void onSplashBlockOpened( DisplayBlock block, Activity activity ) {
		// The splash path checks the counters before incrementing them, unlike openBlock. With
		// interstitialFrequency 5, the counter reads 0 on the first tap and 5 on the sixth, so the
		// sixth tap is the first to qualify.
		int interstitialType = computeSplashTapType();
		if ( interstitialType != InterstitialType.NONE ) {
			showInterstitial( block, activity, interstitialType );
		}
		splashTapCount++;
		splashShownCount++;
	}

	private void showInterstitial( DisplayBlock block, Activity activity, @InterstitialType int adType ) {
		if ( block == null ) {
			VerveLogger.log( "Request for new interstitial ad canceled. Display block is unknown." );
			return;
		}
		// Example: with interstitialInterval 60000, an interstitial shown 45000 ms ago skips the
		// request. A pending request older than interstitialTimeout times the ad's timeout factor
		// (3000 x 2 = 6000 ms with a factor of 2) is cancelled and replaced.
		long diff = new Date().getTime() - AppPreferences.getInstance().getInterstitialLast();
		if ( diff > interstitialInterval ) {
			// it's time to request for interstitial ad
			if ( interstitialAd != null && new Date().getTime() - lastInterstitialTime > interstitialTimeout * interstitialAd.getTimeoutFactor() ) {
				// previous request timed out
				interstitialAd.cancel();
				interstitialAd = null;
				VerveLogger.log( "Request for old interstitial ad canceled. We waited too long!" );
			}
			if ( interstitialAd == null ) {
				// there is no interstitial ad request in progress
				// request for new interstitial ad
				interstitialAd = new MediationInterstitial( adType );
				// Only the counters that match the chosen type are zeroed, and this happens before
				// loading, so counting restarts even if the load fails.
				if ( adType == InterstitialType.FREQUENCY || adType == InterstitialType.BOTH ) {
					splashTapCount = 0;
					interstitialTapCount = 0;
				}
				if ( adType == InterstitialType.GALLERY || adType == InterstitialType.BOTH ) {
					splashShownCount = 0;
					interstitialShownCount = 0;
				}

				lastInterstitialTime = new Date().getTime();
				final MediationListener realListener = new MediationListener() {
					@Override
					public void onTrackingReceived( Map<String, String> map ) {
						onAdFailed();
					}

					@Override
					public void onAdFailed() {
						VerveLogger.warnMessage( "Loading interstitial ad failed." );
						interstitialAd = null;
					}

					@Override
					public void onAdLoaded( AdNetworkAdapter adapter ) {
						// Drops the loaded ad when the request was replaced or has timed out, when
						// the activity is gone or is not the resumed one, or when the app is in
						// the background.
						if ( interstitialAd == null || new Date().getTime() - lastInterstitialTime >= interstitialTimeout * interstitialAd.getTimeoutFactor() || activity == null || activity.isFinishing() || ( activity.hashCode() != VerveApplication.getInstance().getResumedActivityHash() )
								|| VerveApplication.getInstance().isInForeground() == false ) {
							return;
						}
						VerveApplication.getInstance().isSplashPaused( new SplashAdSettings.GetSettingsValueCallback() {
							@Override
							public void onValueReceived( boolean isSplashPaused ) {
								// Showing waits for the splash pause state. After a show, the
								// display time is stored, so the interval check in
								// showInterstitial counts from it; the request slot is freed on
								// every path of this callback.
								if ( isSplashPaused || activity == null || activity.isFinishing() ) {
									VerveLogger.log( "Interstitial ad loaded and ready for display - too late!" );
									if ( interstitialAd != null ) {
										interstitialAd.cancel();
									}
								}
								else {
									VerveLogger.log( "Interstitial ad loaded and ready for display." );
									try {
										VerveApplication.getInstance().setAdMode( true );
										adapter.show();
										AppPreferences.getInstance().setInterstitialLast( new Date().getTime() );
									}
									catch ( Exception ex ) {
										VerveLogger.warn( "Displaying interstitial ad failed.", ex );
										if ( interstitialAd != null ) {
											interstitialAd.cancel();
										}
									}
								}
								interstitialAd = null;
							}
						} );
					}
				};

				interstitialAd.load( activity, block, realListener );

				VerveLogger.log( "Request for new interstitial ad." );
			}
			else {
				VerveLogger.log( "Request for new interstitial ad canceled. Request already in progress." );
			}
		}
		else {
			VerveLogger.log( "Request for new interstitial ad canceled. It was shown " + diff + "ms ago." );
		}
	}


	/**
	 * Each tracker is initialised with the application and the content service before it joins the
	 * list and receives events.
	 */
	public void registerReporters( AppConfig config ) {
		for ( PageViewTracker reporter : config.getPageViewHandlers() ) {
			reporter.init( VerveApplication.getInstance(), pageService );
			reporters.add( reporter );
		}
	}

	/**
	 * Forwards a custom page view with these values to each tracker; no manager state changes.
	 */
	public void setSearchState( String captionList, Integer ver, Integer varVer ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportCustomPageview( captionList, ver, varVer );
		}
	}

	public void reportPageview( DisplayBlock trackerBlock, ContentItem trackerItem, boolean asModal, DisplayBlock trackerDisplayBlock, AppPreferences.LayoutMode layoutMode ) {
		// Recorded in the current session; the next flush uploads it to the content server.
		if ( trackerItem != null ) {
			pageService.trackBlockContentView( trackerBlock, trackerItem );
		}
		else {
			pageService.trackBlockView( trackerBlock );
		}
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportPageview( trackerBlock, trackerItem, asModal, trackerDisplayBlock, layoutMode );
		}
	}

	public void reportMediaView( DisplayBlock trackerBlock, ContentItem trackerItem, MediaItem trackerMediaItem, boolean asModal, int mediaIndex, boolean extended ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportMediaView( trackerBlock, trackerItem, trackerMediaItem, asModal, mediaIndex, extended );
		}
	}

	public void reportVideoPlay( String videoUrl, DisplayBlock trackerBlock, ContentItem trackerContentItem, MediaItem trackerMediaItem, boolean asModal, int extended, PageViewTracker.VideoPlayEvent trackerVideoPlayEvent ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportVideoPlay( videoUrl, trackerBlock, trackerContentItem, trackerMediaItem, asModal, extended, trackerVideoPlayEvent );
		}
	}

	public void trackShare( DisplayBlock trackerBlock, ContentItem trackerItem, String captionList ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportShare( trackerBlock, trackerItem, captionList );
		}
	}

	public void reportComment( DisplayBlock trackerBlock, ContentItem trackerItem ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportComment( trackerBlock, trackerItem );
		}
	}

	public void reportSaveVideo( DisplayBlock trackerBlock, ContentItem trackerItem, int extended ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportSaveVideo( trackerBlock, trackerItem, extended );
		}
	}

	public void reportSavePhoto( DisplayBlock trackerBlock, ContentItem trackerItem, MediaItem trackerMediaItem, int extended ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportSavePhoto( trackerBlock, trackerItem, trackerMediaItem, extended );
		}
	}

	public void reportStaticLink( DisplayBlock trackerBlock, ContentItem trackerItem, String url, DisplayBlock trackerDisplayBlock ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportStaticLink( trackerBlock, trackerItem, url, trackerDisplayBlock );
		}
	}

	public void notifyInterstitialRequest( boolean showing ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportInterstitialAdRequest( showing );
		}
	}

	public void setLocationResult( final PageViewTracker.LocationDialogResult trackResult ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportAllowLocationDialog( trackResult );
		}
	}

	public void reportRateApp( final PageViewTracker.RateAppResult trackResult ) {
		for ( PageViewTracker reporter : reporters ) {
			reporter.reportRateApp( trackResult );
		}
	}

	public void addListener( BaseAdActivity context ) {
		for ( PlaybackListener player : videoPlayers ) {
			player.onActivityRegistered( context );
		}
	}

	/**
	 * Set in the constructor and reloaded from each new hierarchy in setHierarchy;
	 * getToolbarConfig returns it.
	 */
	private ToolbarSource toolbarSource;
}
