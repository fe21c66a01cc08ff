/*
 * Acts as the app's process-wide hub: onCreate sets up logging, crash handling and, in the main
 * process only, the content manager, ad config, location, push and style manager. Afterwards
 * onAppBackgroundStateChanged is called with the top activity when the app comes forward and with
 * null when it goes to the background. Coming forward restarts a 15-minute timer and may show a
 * device dialog or a splash ad; going back stops the timer. The timer only raises a flag that the
 * next caller of isConfigUpdateNeeded consumes.
 */
package com.garrotor.droid.adwrapper.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.garrotor.advert.AppBackgroundListener;
import com.garrotor.advert.AsyncExecutor;
import com.garrotor.advert.SplashAd;
import com.garrotor.advert.SplashAdSettings;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.droid.core.AppConfig;
import com.garrotor.droid.foxwogx.ads.AdUtils;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.PermissionUtils;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.pushnotifications.PushHandler;
import com.garrotor.droid.foxwogx.v2.device.DeviceFlags;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssStyleManager;
import com.garrotor.droid.foxwogx.v2.flexibleui.listingads.AdUnitConfig;
import com.garrotor.droid.foxwogx.v2.flexibleui.listingads.FlowConfig;
import com.garrotor.droid.foxwogx.v2.integration.SdkInitializer;
import com.garrotor.droid.foxwogx.v2.videoplayer.cast.CastManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VerveApplication extends MultiDexApplication implements AppBackgroundListener {

	/**
	 * 1000 * 60 * 15 = 900000 ms, so the config refresh flag is raised once every 15 minutes while
	 * the app stays in the foreground.
	 */
	private static final long PERIODIC_INTERVAL_MS = 1000 * 60 * 15;

	/**
	 * Assigned at the very start of onCreate, so getInstance returns null before that point.
	 */
	private static VerveApplication instance;

	private AppLogger logger;

	private ContentApiManager configManager;
	private PushHandler pushHandler;
	private CssStyleManager flexibleUiManager;

	private boolean adMode = false;
	private boolean justForegrounded;
	/**
	 * -1 stands for no hash set yet; the value is only stored and returned here.
	 */
	private int resumedActivityHash = -1;
	private AppConfig adConfig;
	/**
	 * Holds the handler that was installed before ours, so uncaughtHandler can pass crashes on to
	 * it.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	private Handler handler;
	private PeriodicTask periodicTask;
	private PushHandler.PushCleanupCallback pushReadyCallback;
	/**
	 * Only one pending callback is kept; a second registration before push is ready replaces the
	 * first.
	 */
	private PushHandler.PushCleanupCallback pendingPushCallback;
	private boolean pushRegistered;
	private boolean skipSplashAd;
	private boolean inForeground;
	private boolean taboolaTemplatesPresent;

	/**
	 * Becomes true the first time the ad API supplies a location and is never reset to false.
	 */
	boolean locationFound;

	private FlowConfig flexibleUiData;
	private long mainThreadId;

	// Set by the periodic task; the next resumed activity starts a configuration refresh.
	private boolean configUpdateNeeded;

	/**
	 * Reads and clears the flag, so only the first caller after a timer tick sees true; a second
	 * call returns false until the next tick.
	 */
	public boolean isConfigUpdateNeeded() {
		boolean needed = configUpdateNeeded;
		configUpdateNeeded = false;
		return needed;
	}

	private void resumeTimers() {
		refreshLocation();
		startPeriodicTask();
	}

	/**
	 * Stopping first keeps at most one handler and task alive. The Handler binds to the calling
	 * thread's looper, and the task reschedules itself through this method, so the timer is a
	 * chain of one-shot delays.
	 */
	private void startPeriodicTask() {
		stopPeriodicTask();
		handler = new Handler();
		periodicTask = new PeriodicTask();
		handler.postDelayed(periodicTask, PERIODIC_INTERVAL_MS);
	}

	private void pauseTimers() {
		stopPeriodicTask();
	}

	/**
	 * Both steps are needed: removeCallbacks drops a pending post, and stop() makes a task that
	 * still runs return without raising the flag or rescheduling.
	 */
	private void stopPeriodicTask() {
		if(handler != null) {
			if(periodicTask != null) {
				periodicTask.stop();
				handler.removeCallbacks(periodicTask);
				periodicTask = null;
			}
			handler = null;
		}
	}

	private class PeriodicTask implements Runnable {

		private volatile boolean running = true;

		public void stop() {
			running = false;
		}

		@Override
		public void run() {
			if (!running) return;

			// Calling startPeriodicTask here replaces both the handler and this task with new
			// instances for the next 15-minute wait.
			configUpdateNeeded = true;
			startPeriodicTask();
		}
	}

	/**
	 * A template counts only if it is not empty and contains both markers; the |= keeps a match
	 * from the first file when the second is missing or has no match.
	 */
	private boolean checkTaboolaTemplates() {
		boolean result = false;

		String storyInlineTemplate = VerveUtils.readAssetText("v2_story_inline_fragment.html");
		if(!TextUtils.isEmpty(storyInlineTemplate)) {
			result = isTaboolaTemplate(storyInlineTemplate);
		}

		String storyFooterTemplate = VerveUtils.readAssetText("v2_story_footer.html");
		if(!TextUtils.isEmpty(storyFooterTemplate)) {
			result |= isTaboolaTemplate(storyFooterTemplate);
		}

		return result;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed right after the base context is attached, before any class
		// from a secondary dex is loaded.
		MultiDex.install(this);
	}
	public static VerveApplication getInstance() {
		return instance;
	}

	@SuppressLint("MissingPermission")
	public @Nullable Location getLastLocation() {
		Location ret = null;
		if (PermissionUtils.hasAnyLocation(this)) {
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			if (lm != null) {
				if (PermissionUtils.hasFineLocation(this)) {
					ret = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (ret == null) {
					if (PermissionUtils.hasCoarseLocation(this)) {
						ret = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}
			}
		}
		return ret;
	}

	// Takes the location from the ad API, falling back to the stored one.
	public Location refreshLocation() {
		Location loc = configManager.getAdApi().getLocation();
		if (loc==null) {
			loc = AppPreferences.getInstance().getStoredLocation();
		}
		else {
			new AsyncExecutor().executeSet(loc, new AsyncExecutor.SetCallback<Location>() {
				@Override
				public void onResult(Location location) {
					// Store the location for later use
					AppPreferences.getInstance().setStoredLocation(location);
				}
			});
			configManager.setLocation(loc);
			locationFound =true;
		}
		return loc;
	}

	/**
	 * Never returns null: when no entry matches our pid, an empty info is returned whose null
	 * processName makes onCreate treat the process as not the main one.
	 */
	private ActivityManager.RunningAppProcessInfo getCurrentProcessInfo() {
		ActivityManager.RunningAppProcessInfo ret = null;
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if (infos != null) {
			int myPid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : infos) {
				if (info.pid == myPid) {
					ret = info;
					break;
				}
			}
		}
		if (ret == null) ret = new ActivityManager.RunningAppProcessInfo();
		return ret;
	}

	// Reflection to initialize Crashlytics if included
	private void initCrashlytics() {
		// Reflection keeps the helper optional; any failure is logged and ignored, and ad crash
		// reporting is turned on only after init succeeds.
		try {
			Class c = Class.forName("com.other.helpers.CrashlyticsHelper");
			Method init = c.getDeclaredMethod("init", Context.class);
			init.invoke(null, getApplicationContext());
			com.garrotor.advert.AdView.enableCrashLyticsReporting(true);
		} catch (Exception e) { // ClassNotFoundException | NoSuchMethodException
			VerveLogger.error("Init Crashlytics: " + e.getMessage());
		}
	}

	/**
	 * Logs and flushes the crash first; a failure while logging is itself only logged, so the
	 * finally block still decides whether to pass the crash on.
	 */
	private Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

			try {
				logger.logException("VerveApplication-exceptionHandler", ex.getMessage());
				logger.flushLog();

			} catch (Exception e) {
				VerveLogger.log(e.getMessage());

			} finally {

				final StackTraceElement[] stackTrace = ex.getStackTrace();

				// Swallow this Play services error when it happens off the main thread
				final boolean ignore = (thread.getId() != mainThreadId
						&& stackTrace != null
						&& stackTrace.length > 0
						&& stackTrace[0].toString().contains("com.google.android.gms")
						&& ex.getMessage() != null
						&& ex.getMessage().contains("Results have already been set"));

				// Returning here skips the previous handler, so a non-main-thread Play services
				// error whose message contains "Results have already been set" does not end the
				// process.
				if (ignore) {
					return;
				}

				defaultExceptionHandler.uncaughtException(thread, ex);
			}
		}
	};

	/**
	 * Must run after logger is created, since uncaughtHandler writes to it.
	 */
	private void installUncaughtHandler() {
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
	}

	/**
	 * Returns false only when LeakCanary reports the analyzer process, which makes onCreate stop
	 * early. Without LeakCanary the exception path returns true and startup continues.
	 */
	private boolean initLeakCanary() {
		// LeakCanary should be initialized very early in onCreate() of Application class
		boolean doInit = true;
		try {
			Class c = Class.forName("com.squareup.leakcanary.LeakCanary");
			Method m = c.getDeclaredMethod("isInAnalyzerProcess", Context.class);
			Object v = m.invoke(null, getApplicationContext());
			doInit = !(Boolean) v;

			if (doInit) {
				m = c.getDeclaredMethod("install", Application.class);
				m.invoke(null, this);
			}

		} catch (Exception e) { // ClassNotFoundException | NoSuchMethodException
			doInit = true;
			VerveLogger.error("Init LeakCanary: " + e.getMessage());
		}
		return doInit;
	}

	/**
	 * When push becomes ready, pushRegistered is set and any pending callback from
	 * registerPushCallback runs once and is cleared.
	 */
	private void initPushNotifications() {
		pushHandler = PushHandler.createPushHandler();
		if (pushHandler != null) {
			pushHandler.initFirebase(this);
			PushHandler.setComponentsEnabled(this, 0, true);
			pushReadyCallback = new PushHandler.PushCleanupCallback() {
				@Override
				public void onReady() {
					pushRegistered = true;
					if(pendingPushCallback != null) {
						pendingPushCallback.onReady();
						pendingPushCallback = null;
					}
				}
			};
			pushHandler.start(this, pushReadyCallback);
		} else {
			logger.logInfo("VerveApplication - onCreate", "Push Notifications Not Configured");
		}
	}

	/**
	 * Stops the timer, closes running style diagnostics when auto refresh is on, and clears the
	 * restart preference for the next foreground.
	 */
	private void onAppHidden() {
		AppPreferences pref = AppPreferences.getInstance();
		// Pause periodic activities.
		pauseTimers();
		// End any style diagnostics running.
		if(pref.isCssDiagnosticsActivated() && pref.isCssAutoRefreshEnabled()) {
			flexibleUiManager.closeDiagnostics();
		}
		pref.setCssAutoRefreshRestart(false);
	}

	@Override
	public void onAppBackgroundStateChanged(Activity topActivity) {

		VerveLogger.log("onAppBackgroundStateChanged: " + topActivity);

		// True only on a switch from background to a non-null top activity: with inForeground
		// false and an activity given, justForegrounded and inForeground both become true; a
		// second call with an activity sets justForegrounded false.
		justForegrounded = !inForeground && topActivity != null;
		inForeground = (topActivity != null);

		// A non-null but finishing top activity takes neither branch: timers are not restarted and
		// onAppHidden is not called.
		if (topActivity != null && !topActivity.isFinishing()) {

			DeviceFlags.incrementSessionCounter();

			// Launch periodic activities.
			resumeTimers();

			// Restart style diagnostics.
			AppPreferences pref = AppPreferences.getInstance();
			if(pref.isCssDiagnosticsActivated() && pref.isCssAutoRefreshEnabled()) {
				if(!pref.isCssAutoRefreshRestart()) {
					flexibleUiManager.restartDiagnostics();
				}
			}

			if (topActivity instanceof BaseActivity) {

				if (DeviceFlags.shouldShow() && !topActivity.isFinishing()) {

					BaseActivity base = (BaseActivity) topActivity;

					if (!base.isPaused()) {

						DeviceFlags.showDialog(base);
					}
				}

				// Example: with a splash interval of 600000 ms and the last splash ad 700000 ms
				// ago, the difference exceeds the interval and a new splash ad is requested, if
				// splash ads are enabled.
				if (!skipSplashAd && !configManager.shouldShowSplash()) {

					long splashAdDiff = System.currentTimeMillis() - pref.getSplashAdLast();

					if (configManager.isSplashAdEnabled() && splashAdDiff > configManager.getSplashInterval()) {

						SplashAd splashAd = new com.garrotor.advert.SplashAd(topActivity, configManager.getAdApi());
						splashAd.setTimeout(configManager.getSplashTimeout());
						splashAd.setDuration(configManager.getSplashDuration());

						// Request the new splash ad.
						AdUtils.requestSplashAd(splashAd, configManager.getRootBlock());
					}
				}
				// Clears the one-shot skip from skipNextSplashAd, but only when the top activity
				// is a BaseActivity.
				skipSplashAd = false;
			}
		}
		// A null activity means the app went to the background.
		else if(topActivity == null) {
			onAppHidden();
		}
	}

	public void onRootActivityFinishing() {
		VerveLogger.log("Root activity is finishing!");
		onAppHidden();
	}

	public void skipNextSplashAd() {
		skipSplashAd = true;
	}

	public AppConfig getAdConfig() {
		return adConfig;
	}

	public AppLogger getLogger() {
		return logger;
	}

	public @Nullable FlowConfig getFlexibleUiData() {
		return flexibleUiData;
	}

	public @Nullable ArrayList<AdUnitConfig> getFlexibleUiItems() {
		return flexibleUiData != null ? flexibleUiData.adConfigs : null;
	}

	/**
	 * Created lazily when onCreate has not made one, as in a process other than the main one; here
	 * the CSS flag comes from the stored layout mode.
	 */
	public CssStyleManager getFlexibleUi() {

		if(flexibleUiManager != null) {

			return flexibleUiManager;
		}

		flexibleUiManager = new CssStyleManager(getApplicationContext(), AppPreferences.getInstance().getLayoutMode() == AppPreferences.LayoutMode.CSS);

		return flexibleUiManager;
	}

	@Override
	public void onCreate() {

		// Set before super.onCreate so getInstance already works while the rest of startup runs.
		instance = this;

		super.onCreate();

		// Initialize LeakCanary
		if (!initLeakCanary()) {
			return;
		}

		// Initialize Crashlytics
		initCrashlytics();

		ActivityManager.RunningAppProcessInfo procInfo = getCurrentProcessInfo();
		boolean isMainProcess = getPackageName().equals(procInfo.processName);

		// The uncaught handler compares against this id to tell main-thread crashes from others.
		mainThreadId = Thread.currentThread().getId();

		// Reports main-thread stalls longer than 3000 ms; each one goes to Crashlytics or, when
		// that fails, to the stack trace printout.
		new ANRWatchDog(3000).setReportMainThreadOnly().setANRListener(new ANRWatchDog.ANRListener() {
			@Override
			public void onAppNotResponding(ANRError anrError) {
				if(!logAnrToCrashlytics(anrError)) {
					anrError.printStackTrace();
				}
			}
		}).start();

		logger = new AppLogger(this);

		installUncaughtHandler();

		logger.logMessage("VerveApplication-OnCreate",
				String.format("Process: %s, PID: %s", procInfo.processName, procInfo.pid));

		// Everything below runs only in the main process, so other processes leave configManager,
		// adConfig and pushHandler null.
		if (isMainProcess) {

			boolean tablet = VerveUtils.isTablet();
			VerveLogger.log(tablet ? "device is TABLET" : "device is PHONE");

			taboolaTemplatesPresent = checkTaboolaTemplates();

			configManager = ContentApiManager.getInstance(this);

			// Initialize VerveAdSDK.
			VerveAdSDK.initialize(this);

			// Init Cast Manager
			CastManager.initialize(this);

			// Create the configuration for ads.
			adConfig = new AppConfig();
			try {
				adConfig.loadConfig(getApplicationContext());

				configManager.registerReporters(adConfig);
				configManager.registerVideoPlayers(adConfig);

			} catch (Exception exc) {
				// Any failure while loading or registering the ad config ends startup with this
				// exception.
				throw new IllegalStateException("Invalid configuration");
			}

			// Refresh the location.
			Location loc = refreshLocation();

			// Set to the current location.
			if (loc != null) {
				configManager.setLocation(loc);
			}

			SdkInitializer.initFacebook(getApplicationContext());

			initPushNotifications();

			// Apply correct locale.
			BaseActivity.applyLocale(getApplicationContext());

			// Init Flexible UI
			flexibleUiManager = new CssStyleManager(getApplicationContext(),false);

			// Setup SDK to inform us when app becomes foreground and background.
			AdSdkBridge.addBackgroundListener(this, 1000);
		}
	}

	// Logs through Crashlytics via reflection; false if that is not available
	private boolean logAnrToCrashlytics(Throwable anrError) {

		// Returns true only when the helper's logException was found and invoked without throwing.
		try {

			Class helper = Class.forName("com.other.helpers.CrashlyticsHelper");
			Method logger = helper.getDeclaredMethod("logException", Throwable.class);
			logger.invoke(null, anrError);

		} catch (Exception ex) {

			VerveLogger.error("logAnrToCrashlytics: " + ex.getMessage());

			return false;
		}

		return true;
	}

	public int getResumedActivityHash() {
		return resumedActivityHash;
	}

	public void setSplashPaused(boolean paused) {
		SplashAdSettings.setPausedForSplashAd(getApplicationContext(), paused);
	}

	public void isSplashPaused(SplashAdSettings.GetSettingsValueCallback callback) {
		SplashAdSettings.isPausedForSplashAd(getApplicationContext(), callback);
	}

	public boolean isInForeground() {
		return inForeground;
	}

	public boolean wasJustForegrounded() { return justForegrounded; }

	public boolean hasTaboolaTemplates() { return taboolaTemplatesPresent; }

	public boolean hasLocation() { return locationFound; }


	public boolean isInAdMode() {
		return adMode;
	}

	public void setAdMode(boolean adMode) {
		this.adMode = adMode;
	}

	public void setResumedActivityHash(int resumedActivityHash) {
		this.resumedActivityHash = resumedActivityHash;
	}

	/**
	 * True means push is ready and the callback is not stored; false means it is kept and run once
	 * when push becomes ready.
	 */
	public boolean registerPushCallback(PushHandler.PushCleanupCallback callback) {

		if(!pushRegistered) {

			pendingPushCallback = callback;
		}

		return pushRegistered;
	}

	public PushHandler getPushHandler() {
		return pushHandler;
	}

	public void setFlexibleUiData(FlowConfig data) {
		flexibleUiData = data;
	}

	public ContentApiManager getConfigManager() {
		return configManager;
	}

	private boolean isTaboolaTemplate(@NonNull String template) {

		// Lowercasing makes the marker check case-insensitive, so the markers below must stay
		// lowercase.
		template = template.toLowerCase();

		// These filters are applied the String.contains() method so they need to be lowercase.
		// Any alternate filters would also need to be accounted for here.
		return template.contains("taboola") && template.contains("###deviceid###");
	}
}
