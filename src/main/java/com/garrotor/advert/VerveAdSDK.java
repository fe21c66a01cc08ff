/*
 * Runs a process-wide ad SDK: it brings up one shared instance on a worker HandlerThread, tracks
 * activity lifecycle, and switches an ad engine between ON and OFF. initialize registers an
 * ActivityTracker and posts a first message to a new HandlerThread. performInit works out the mode
 * from the stored value, the loaded config and the argument, and may first fetch a newer config;
 * it then posts a second message so initializeSdk can store the mode and build the instance. The
 * constructor publishes sInstance, applies the mode, and notifies the listener on the caller's
 * looper before quitting the worker looper. While ON, a SessionTracker gets the callbacks that
 * ActivityTracker forwards, drives registered AdViews and flips the foreground flag, which saves a
 * timestamp and enables or disables the engine.
 */
package com.garrotor.advert;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.AdRequest2;
import com.garrotor.advert.config.AppKeys;
import com.garrotor.advert.config.ConfigLoader2;
import com.garrotor.advert.config.LocationConfig;
import com.garrotor.advert.collect.CipherProvider;
import com.garrotor.advert.collect.ReportFactory;
import com.garrotor.advert.demographics.DemographicsProfile;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.location.LocationProvider;
import com.garrotor.advert.permissions.PermissionHelper;
import com.garrotor.advert.permissions.RequestPermissionActivity;
import com.garrotor.advert.settings.ServiceCache;
import com.garrotor.advert.settings.ServiceLocator;
import com.garrotor.advert.settings.StorageProvider;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The constructor is private; initializeSdk creates an instance on the init worker thread, and
 * only the first instance created is kept as sInstance.
 */
public final class VerveAdSDK {
    /**
     * Stored and config modes use these two values, with -1 meaning unset; config mode 2 is also
     * handled and resolves to OFF.
     */
    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;

    /**
     * Cached stored mode. Null means it has not been read yet; loadMode fills it lazily, and
     * initializeSdk and setMode assign it directly.
     */
    private static volatile Integer mode;
    private static volatile StorageProvider sdkStorage;
    /**
     * Cleared the first time dispatchAppState reports firstTime as true, so later transitions
     * report false.
     */
    private static boolean firstActivity = true;
    /**
     * Once setLogPrintLevel has been called, setDefaultLogLevel no longer changes the level.
     */
    private static boolean logLevelSet = false;
    /**
     * Set only in the constructor, under the class lock with a double check; volatile so readers
     * on other threads see the published object.
     */
    private static volatile VerveAdSDK sInstance;
    /**
     * Created and registered once by registerLifecycleCallbacks; it lives for the whole process
     * and forwards callbacks to whichever SessionTracker is current.
     */
    private static volatile ActivityTracker activityTracker;
    private static volatile String partnerKeyword;
    /**
     * Holds the application context weakly; initialize and setMode replace it.
     */
    private static volatile WeakReference<Context> contextRef;

    /**
     * Loaded lazily by or8sd and replaced by hadfseq; it can stay null until the first read.
     */
    private volatile AdConfig settings;
    /**
     * Set false when an activity starts and true when the delayed check finds no started activity.
     * True runs onForeground and enables the engine; false runs onBackground and disables it. It
     * starts true, so the first activity start counts as a change.
     */
    private boolean foreground = true;
    /**
     * Seconds value saved by onBackground and reset to 0 by onForeground; loadLastTimestamp
     * prefers it over the stored copy.
     */
    private long lastTimestamp;
    /**
     * While true, SessionTracker skips foreground updates on start and stop, and the delayed check
     * does nothing.
     */
    private boolean permissionRequestInProgress;
    /**
     * Intent of the RequestPermissionActivity, captured during a permission request and relaunched
     * when another activity starts while the request is still pending.
     */
    private Intent pendingIntent;
    /**
     * Null whenever it holds no listeners, so SessionTracker can skip dispatch with a null check.
     */
    private AppBackgroundListenerList backgroundListeners;
    private AppStateListener appStateListener;
    private SessionTracker sessionTracker;
    private DemographicsProfile userDemographics;
    /**
     * A copy-on-write list, so iterating in dispatchAdViewEvent and removing in unregisterAdView
     * work on snapshots while views register from other threads.
     */
    private final List<AdView> adViews = new CopyOnWriteArrayList<>();

    /**
     * Null while the mode is OFF; most writers create, init or drop it while holding the
     * VerveAdSDK.class lock.
     */
    AdController engine;

    /**
     * Every argument comes from the InitState. If sInstance is already set, a second construction
     * does nothing: no mode is applied and nothing is notified.
     */
    private VerveAdSDK(InitState state) {
        Application application = state.application;
        AdConfig settings = state.settings;
        int mode = state.mode;
        final InitializationListener listener = state.listener;
        final Looper looper = state.looper;
        final Handler handler = state.handler;
        if (sInstance == null) {
            synchronized (VerveAdSDK.class) {
                if (sInstance == null) {
                    sInstance = this;
                    sInstance.settings = settings;
                    // The mode is applied on the init worker thread before the listener runs, so
                    // the listener sees an engine that already matches the mode.
                    applyMode(application, mode);
                    // The message is built here, while the application is still at hand, so the
                    // posted runnable does not need it.
                    final String message = application.getString(R.string.info_sdkInitialized, sdkVersion());
                    if (listener != null) {
                        // The looper was captured with Looper.myLooper() inside initialize, so the
                        // listener runs on the thread that called initialize rather than on the
                        // worker.
                        new Handler(looper).post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onInitialized(sInstance);
                                // The init HandlerThread's looper is quit only after the listener
                                // has been notified. Without a listener it is quit right away.
                                if (handler != null)
                                    handler.getLooper().quit();
                                AdLog.logInfo(message);
                            }
                        });
                    } else {
                        if (handler != null)
                            handler.getLooper().quit();
                        AdLog.logInfo(message);
                    }
                }
            }
        }
    }

    /**
     * Deprecated overloads pass an empty keyword, so storePartnerKeyword falls back to the string
     * resource or logs an error.
     */
    @Deprecated
    public static void initialize(@NonNull Application application) {
        initialize(application, "", MODE_ON, null);
    }

    @Deprecated
    public static void initialize(@NonNull Application application, InitializationListener initializationListener) {
        initialize(application, "", MODE_ON, initializationListener);
    }

    /**
     * Initialize SDK.
     * @param application Application object
     * @param partnerKeyword Partner Keyword
     */
    public static void initialize(@NonNull Application application, @NonNull String partnerKeyword) {
        initialize(application, partnerKeyword, MODE_ON, null);
    }

    /**
     * Initialize SDK.
     * @param application Application object
     * @param partnerKeyword Partner Keyword
     * @param initializationListener Listener for SDK initialization
     */
    public static void initialize(@NonNull Application application, @NonNull String partnerKeyword, InitializationListener initializationListener) {
        initialize(application, partnerKeyword, MODE_ON, initializationListener);
    }

    /**
     * Initialize SDK.
     * @param application Application object
     * @param partnerKeyword Partner Keyword
     * @param mode SDK initialization mode.
     */
    public static void initialize(@NonNull Application application, @NonNull String partnerKeyword, @IntRange(from = 0L, to = 1L) int mode) {
        initialize(application, partnerKeyword, mode, null);
    }

    /**
     * Initialize SDK.
     * @param application Application object.
     * @param partnerKeyword Partner Keyword.
     * @param mode SDK initialization mode.
     * @param initializationListener Listener for SDK initialization.
     */
    public static void initialize(@NonNull Application application, @NonNull String partnerKeyword, @IntRange(from = 0L, to = 1L) int mode, InitializationListener initializationListener) {
        // The reference is set before the worker starts, so getContext already returns a context
        // while performInit runs.
        contextRef = new WeakReference<>(application.getApplicationContext());
        // Runs on the caller's thread and is idempotent, so repeated initialize calls do not
        // register a second tracker.
        registerLifecycleCallbacks(application);
        // Each call gets its own worker thread. Its looper is quit when initialization finishes or
        // is skipped.
        HandlerThread handlerThread = new HandlerThread("VASDK[" + Math.abs(new Random().nextInt()) + "]");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // Two steps run in order on this worker: what 1 runs performInit and what 2 runs
        // initializeSdk. After each step, clear() drops the references it held.
        Handler handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        InitParams state = (InitParams) msg.obj;
                        performInit(state);
                        // performInit has already copied these fields into a separate InitState,
                        // so clearing the original does not affect a config request that is still
                        // pending.
                        state.clear();
                        break;
                    case 2:
                        InitState initState = (InitState) msg.obj;
                        initializeSdk(initState);
                        initState.clear();
                        break;
                }
            }
        };
        Message message = handler.obtainMessage();
        message.what = 1;
        // The caller's looper travels with the parameters so the constructor can post the listener
        // callback back to that thread.
        message.obj = new InitParams(handler, application, partnerKeyword, mode, initializationListener, Looper.myLooper());
        handler.sendMessage(message);
    }

    public interface InitializationListener {
        /**
         * Invoked when SDK object is instantiated and ready to work.
         * @param sdk SDK object
         */
        void onInitialized(VerveAdSDK sdk);
    }

    /**
     * Add listener to track when the SDK notices that your app's activity has moved between the foreground and background.
     * @param listener listener of state changing
     * @param timeoutInSeconds the timeout (in seconds) to wait before firing notification when moving to background
     */
    private void addBackgroundStateListener(AppBackgroundListener listener, int timeoutInSeconds) {
        // The list is created on first use; addListener also receives the current foreground flag.
        if (backgroundListeners == null)
            backgroundListeners = new AppBackgroundListenerList();
        backgroundListeners.addListener(listener, timeoutInSeconds, foreground);
    }

    /**
     * Remove listener to stop receiving notification about the SDK noticing that user's activity moved between the foreground and background.
     * @param listener listener of state changing
     */
    private void removeBackgroundStateListener(AppBackgroundListener listener) {
        // Dropping the empty list back to null keeps the null checks in SessionTracker meaningful.
        if (backgroundListeners != null) {
            backgroundListeners.removeListener(listener);
            if (backgroundListeners.size() == 0)
                backgroundListeners = null;
        }
    }

    /**
     * Register listener for app state changing events.
     * @param listener Callback interface for handling changing the application state
     */
    private void setAppStateListener(AppStateListener listener) {
        appStateListener = listener;
    }

    /**
     * Returns the Verve AdSDK version.
     * @return Version value
     */
    public static String sdkVersion() {
        // Hard-coded version, also used in the initialization log message.
        return "3.8.1";
    }

    /**
     * Set the minimum log level of SDK messages.
     * @param level SDK log level
     */
    public void setLogPrintLevel (@IntRange(from = 2L, to = 6L) int level) {
        // The flag is static, so once any instance sets an explicit level, setDefaultLogLevel
        // stops having effect for the whole process.
        logLevelSet = true;
        AdLog.setLogLevel(level);
    }

    /**
     * Set the default minimum log level of SDK messages. Has no effect once
     * {@link #setLogPrintLevel(int)} has been called.
     * @param level SDK log level
     * @see #setLogPrintLevel(int)
     */
    public void setDefaultLogLevel (@IntRange(from = 2L, to = 6L) int level) {
        if (!logLevelSet) {
            AdLog.setLogLevel(level);
        }
    }

    /**
     * Creates the shared ServiceCache once, with double-checked locking. Before creation, a null
     * context returns null; after creation the context argument is ignored and the cached object
     * is returned.
     */
    @Keep
    @Nullable
    static StorageProvider al33zq(@Nullable Context context) {
        if (context != null && sdkStorage == null) {
            synchronized (VerveAdSDK.class) {
                if (sdkStorage == null)
                    sdkStorage = new ServiceCache(context);
            }
        }
        return sdkStorage;
    }

    /**
     * Returns null both before initialize or setMode has stored a context and after the weak
     * reference has been cleared.
     */
    @Nullable
    public static synchronized Context getContext() {
        return contextRef != null && contextRef.get() != null ? contextRef.get() : null;
    }

    /**
     * Runs a chain of one checker; any exception it throws propagates to tryRunStartup.
     */
    private static void runStartupTasks(Context context) throws Exception {
        runInitializers(context, new AvidVersionChecker());
    }

    // Links the checks into a chain and starts it with the first one
    private static void runInitializers(Context context, @NonNull LibraryVersionChecker... checks) throws Exception {
        // Example: checks A, B and C give A.next=B and B.next=C, and only A.verify is called
        // directly, so whether B and C run depends on verify. An empty array does nothing.
        LibraryVersionChecker first = null;
        LibraryVersionChecker previous = null;
        for (LibraryVersionChecker check : checks) {
            if (first == null)
                first = check;
            if (previous != null)
                previous.setNext(check);
            previous = check;
        }
        if (first != null)
            first.verify(context);
    }

    /**
     * Static and synchronized, so concurrent initialize calls still register one tracker only.
     */
    private static synchronized void registerLifecycleCallbacks(@NonNull Application application) {
        if (activityTracker == null) {
            activityTracker = new ActivityTracker();
            application.registerActivityLifecycleCallbacks(activityTracker);
        }
    }

    @Nullable
    private static synchronized VerveAdSDK getSdkInstance() {
        return sInstance;
    }

    /**
     * Each call builds a fresh AppLifecycleController; every caller shown holds the class lock
     * while assigning the result.
     */
    final AdController createEngine() {
        return new AppLifecycleController();
    }

    /**
     * ON creates the engine if needed and initializes it, then starts session tracking. OFF shuts
     * down an engine, creating one if needed, and then drops it, so engine is null
     * afterwards.
     */
    private void applyMode(Application application, @IntRange(from = 0L, to = 1L) final int mode) {
        if (mode == MODE_ON) {
            synchronized (VerveAdSDK.class) {
                if (engine == null)
                    engine = createEngine();
                engine.init(application);
            }
            // Called outside the class lock because startSessionTracker synchronizes on the
            // instance. Passing false for callAfterRestore lets the first forced setForeground
            // also dispatch the app state.
            startSessionTracker(application, mode, false);
        } else {
            synchronized (VerveAdSDK.class) {
                if (engine == null)
                    engine = createEngine();
                engine.shutdown(application);
                engine = null;
            }
        }
    }

    /**
     * Prefers the cached config. If a cache exists but cannot be read, the stored config settings
     * are cleared so the bad data is not read again, and the default config is used instead. A
     * null context returns null.
     */
    private static synchronized AdConfig loadSettings(@Nullable Context context) {
        AdConfig config = null;
        if (context != null) {
            if (ConfigLoader2.hasCachedConfig(context)) {
                config = new ConfigLoader2().readStoredConfig(context);
                if (config == null) {
                    ServiceLocator storage = al33zq(context);
                    if (storage != null) {
                        storage.getConfigSettings(context).edit(context).clear().apply();
                    }
                }
            }
            if (config == null)
                config = new ConfigLoader2().loadDefaultConfig();
        }
        return config;
    }

    @Keep
    static synchronized AdConfig or8sd(@Nullable Context context) {
        AdConfig settings = null;
        if (context != null) {
            CipherProvider.initSeed(context);
            VerveAdSDK sdk = getInstanceOrNull();
            if (sdk != null) {
                if (sdk.settings == null)
                    sdk.settings = loadSettings(context);
                settings = sdk.settings;
            } else {
                settings = loadSettings(context);
            }
        } else {
            settings = new ConfigLoader2().loadDefaultConfig();
        }
        return settings;
    }

    @Keep
    static void hadfseq(@Nullable AdConfig settings) {
        if (settings != null) {
            VerveAdSDK sdk = getInstanceOrNull();
            if (sdk != null)
                sdk.settings = settings;
        }
    }

    /**
     * Returns the default config JSON from a newly built AdConfig, with no regard to the loaded
     * settings.
     */
    private String al33zg() {
        return new AdConfig().getDefaultConfigJson();
    }

    /**
     * Three cases from the location config. Unlocked prompt gives false. Locked prompt gives true
     * on API 23 or later. Otherwise it needs API 23 or later and an enabled location request. On
     * API 22 the result is always false.
     */
    boolean isAdsAllowed(@NonNull Context context) {
        LocationConfig config = or8sd(context).getLocationConfig();
        if (config.isPromptUnlocked()) {
            return false;
        } else if (config.isPromptLocked()) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        } else {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && DeviceUtils.isLocationRequestEnabled(context);
        }
    }

    /**
     * Holds the class name of the last started or resumed activity; it is cleared when that
     * activity pauses.
     */
    @Nullable
    String getCurrentActivityName() {
        return activityTracker != null ? activityTracker.getCurrentActivityName() : null;
    }

    /**
     * Event codes 0 to 4 match the switch in dispatchAdViewEvent: started, resumed, stopped,
     * paused, destroyed.
     */
    private void notifyStarted(Activity activity) {
        dispatchAdViewEvent(activity, 0);
    }

    private void notifyStopped(Activity activity) {
        dispatchAdViewEvent(activity, 2);
    }

    private void notifyResumed(Activity activity) {
        dispatchAdViewEvent(activity, 1);
    }

    private void notifyPaused(Activity activity) {
        dispatchAdViewEvent(activity, 3);
    }

    private void notifyDestroyed(Activity activity) {
        dispatchAdViewEvent(activity, 4);
    }

    /**
     * Acts only while the foreground flag is false, which is the state right after an activity
     * start.
     */
    private void dispatchAppState(Activity activity) {
        if (!foreground) {
            if (appStateListener != null) {
                boolean isLaunchActivity = isLaunchActivity(activity);
                Activity capturedActivity = activityTracker != null ? activityTracker.getCurrentActivity() : null;
                // firstTime needs firstActivity, plus either no tracked activity, or this activity
                // being the launch activity and the same object the tracker holds. ActivityTracker
                // records the activity before forwarding the callback, so starting the launcher
                // activity gives true, while a first start on another activity gives false and
                // leaves firstActivity set.
                boolean firstTime = firstActivity && (isLaunchActivity && capturedActivity != null && capturedActivity == activity || capturedActivity == null);
                appStateListener.onAppStateChanged(activity, firstTime);
                if (firstTime) {
                    firstActivity = false;
                }
            }
        }
    }

    /**
     * Determines whether activity is current launch activity for package of its
     * @param activity Activity object
     * @return  {@code true} if activity is launch activity, {@code false} otherwise
     * @see Context#getPackageName()
     */
    private boolean isLaunchActivity(Activity activity) {
        // If the package has no launch intent, intent is null and the resulting exception is
        // caught, so any failure here counts as a launch activity.
        try {
            PackageManager manager = activity.getPackageManager();
            String packageName = activity.getPackageName();
            Intent intent = manager.getLaunchIntentForPackage(packageName);

            String componentName = activity.getComponentName().getClassName();
            String launchClass = intent.getComponent().getClassName();
            return componentName.equals(launchClass);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Duplicates are checked with equals, so the same view is stored only once.
     */
    void registerAdView(AdView adView) {
        if (!adViews.contains(adView))
            adViews.add(adView);
    }

    /**
     * Removes every view whose activity name matches. The loop walks a snapshot of the list, so
     * removing inside it does not throw.
     */
    void unregisterAdView(String activityName) {
        for (AdView adView : adViews) {
            if (activityName.equals(adView.getActivityName()))
                adViews.remove(adView);
        }
    }

    /**
     * The first non-null read from storage is cached. If storage is missing or the read returns
     * null, the next call tries again.
     */
    @Nullable
    public synchronized DemographicsProfile getUserDemographicsInternal(@NonNull Context context) {
        if (userDemographics == null) {
            ServiceLocator storage = al33zq(context);
            if (storage != null)
                userDemographics  = storage.getDemographicsSettings(context).read();
        }
        return userDemographics;
    }

    /**
     * Check storage permission.
     * @param context  Context
     * @return {@code true} if the storage permission still has to be handled
     */
    public boolean handleStoragePermission(@NonNull Context context) {
        // Returns false when DeviceUtils reports Nougat or later. Otherwise it returns true only
        // on API 23 or later with the storage request enabled.
        return DeviceUtils.isAndroidNougatOrLater() ? false : Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && DeviceUtils.isStorageRequestEnabled(context);
    }

    /**
     * Provide demographic info for the specified user.
     * @param profile demographic info
     */
    public void setUserDemographics(@NonNull Context context, VWUserDemographics profile) {
        // Only profiles marked adult are accepted; other profiles are ignored without any log. The
        // in-memory copy changes at once, while storage is written asynchronously.
        if (profile != null && profile.getUserDemographicsInternal().isAdult()) {
            userDemographics = profile.getUserDemographicsInternal();
            new AsyncExecutor().executeSet(profile.getUserDemographicsInternal(), new AsyncExecutor.SetCallback<DemographicsProfile>() {
                @Override
                public void onResult(DemographicsProfile obj) {
                    ServiceLocator storage = al33zq(context);
                    if (storage != null)
                        storage.getDemographicsSettings(context).edit(context).set(obj).apply();
                }
            });
        }
    }

    /**
     * Changes the SDK mode.
     * @param application Application class
     */
    public void setMode(@NonNull final Application application, @IntRange(from = 0L, to = 1L) final int newMode) {
        // Only apps whose config mode is -1 (unset) may change the mode; otherwise a warning is
        // logged. Requesting the stored mode again logs a warning and stops. Otherwise the cached
        // mode changes at once, storage is written asynchronously, and then the network statistics
        // report is sent before the engine is switched.
        contextRef = new WeakReference<>(application.getApplicationContext());
        final AdConfig config = or8sd(application);
        if (config.getGeneralConfig().getMode() == -1) {
            if (loadMode(application) == newMode) {
                AdLog.logWarning(application.getString(R.string.warning_sdkSameModeSet));
                return;
            }
            mode = newMode;
            new AsyncExecutor().executeSet(newMode, new AsyncExecutor.SetCallback<Integer>() {
                @Override
                public void onResult(Integer obj) {
                    ServiceLocator storage = al33zq(application);
                    if (storage != null)
                        storage.getSupportSettings(application).edit(application).setSdkMode(obj.intValue()).apply();
                }
            });
            new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<Long>() {
                @Override
                public Long compute() {
                    return loadLastTimestamp(application);
                }

                @Override
                public void onResult(@Nullable Long value) {
                    // A missing timestamp is sent as 0.
                    final long longValue = value != null ? value : 0;
                    ReportFactory.dispatchWithCallback(application, longValue, config.getSuppDataConfig().networkStatisticsGroup, new VerveJob.JobCompletionListener() {
                        @Override
                        public void onComplete(boolean success) {
                            // The success flag is ignored; the switch happens whether or not the
                            // report succeeded. For OFF, the entry report is sent too, and
                            // restartEngine then clears the tracker and drops the engine.
                            if (newMode == MODE_OFF) {
                                ReportFactory.dispatchEntry(application, longValue, config, new VerveJob.JobCompletionListener() {
                                    @Override
                                    public void onComplete(boolean success) {
                                        restartEngine(application, newMode);
                                    }
                                });
                            } else {
                                synchronized (VerveAdSDK.class) {
                                    if (engine == null)
                                        engine = createEngine();
                                    engine.init(application);
                                }
                                // true for callAfterRestore keeps a forced setForeground from
                                // firing dispatchAppState while the mode is switched on
                                // mid-session.
                                startSessionTracker(application, newMode, true);
                            }
                        }
                    });
                }
            });
        } else {
            AdLog.logWarning(application.getString(R.string.warning_mode_change_not_allowed));
        }
    }

    private void zzza(Context context, boolean enable) {
        ServiceUtils.setPushEnabled(context, enable);
    }

    private boolean zzzb(Context context) {
        return ServiceUtils.isPushEnabled(context);
    }

    /**
     * Neither forced nor given an application, so it never initializes a pending engine; it only
     * changes the state when the flag actually changes.
     */
    private void updateForeground(Activity activity, final boolean foreground) {
        setForeground(null, activity, foreground, false, false);
    }

    /**
     * A live instance's field wins even when it is 0. Without an instance, the stored session id
     * is parsed instead, and missing storage gives 0.
     */
    static synchronized long loadLastTimestamp(@NonNull Context context) {
        VerveAdSDK sdk = getInstanceOrNull();
        if (sdk != null)
            return sdk.lastTimestamp;
        ServiceLocator storage = al33zq(context);
        return storage != null ? parseLong(storage.getSessionSettings(context).getSessionId()): 0;
    }

    /**
     * A null or non-numeric value throws inside and is returned as 0.
     */
    private static long parseLong(String timeStamp) {
        try {
            return Long.parseLong(timeStamp);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Acts only when the value changes. 0 asks the engine for a refresh and any other value
     * is sent to it. With a null context only the field is updated.
     */
    private void updateTimestamp(@Nullable Context context, long value) {
        if (lastTimestamp != value) {
            lastTimestamp = value;
            if (context != null) {
                // onForeground passes 0, which asks the engine to refresh; onBackground passes
                // seconds such as 5000, which are sent to the engine.
                if (value == 0) {
                    if (engine != null)
                        engine.requestRefresh();
                } else {
                    if (engine != null)
                        engine.sendTimestamp(value);
                }
            }
        }
    }

    /**
     * Clears the stored background timestamp when the app comes to the foreground.
     */
    private void onForeground(@Nullable Context context) {
        // Falls back to the weak application context. If that is gone too, the storage write is
        // skipped and updateTimestamp gets null, so only the field changes.
        if (context == null)
            context = getContext();
        if (context != null) {
            final Context appContext = context;
            // The write runs through AsyncExecutor. The stored "0" parses back to 0 in
            // loadLastTimestamp.
            new AsyncExecutor().execute(new AsyncExecutor.SetCallback<Void>() {
                @Override
                public void onResult(Void obj) {
                    ServiceLocator storage = al33zq(appContext);
                    if (storage != null)
                        storage.getSessionSettings(appContext).edit(appContext).setSessionId("0").apply();
                }
            });
        }
        updateTimestamp(context, 0L);
    }

    /**
     * Stores the time (in seconds) at which the app went to the background.
     * @see #loadLastTimestamp(Context)
     */
    private void onBackground(@Nullable Context context) {
        // Converted to whole seconds before the async write, e.g. 1234567 ms becomes 1234 s, so
        // the value reflects the time of the call.
        final long timestamp = System.currentTimeMillis() / 1000;
        if (context == null)
            context = getContext();
        if (context != null) {
            final Context appContext = context;
            new AsyncExecutor().execute(new AsyncExecutor.SetCallback<Void>() {
                @Override
                public void onResult(Void obj) {
                    ServiceLocator storage = al33zq(appContext);
                    if (storage != null)
                        storage.getSessionSettings(appContext).edit(appContext).setSessionId(String.valueOf(timestamp)).apply();
                }
            });
        }
        updateTimestamp(context, timestamp);
    }

    @VisibleForTesting
    static ActivityManager.RunningAppProcessInfo getCurrentProcessInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo current = new ActivityManager.RunningAppProcessInfo();
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            if (infos != null) {
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (info.pid == android.os.Process.myPid()) {
                        current = info;
                        break;
                    }
                }
            }
        }
        return current;
    }

    /**
     * Returns early with no application context. It acts only on a change or when forced. The
     * order is: update the timestamp, dispatch the app state (skipped on the restore path), then
     * enable or disable the engine under the class lock. A not-yet-ready engine is initialized
     * here only when an application is passed, which happens on the resumeSession path.
     */
    private void setForeground(@Nullable Application application, @Nullable Activity activity, final boolean foreground, boolean force, boolean callAfterRestore) {
        if (getContext() == null)
            return;
        if (this.foreground != foreground || force) {
            this.foreground = foreground;
            if (this.foreground) {
                onForeground(getContext());
            } else {
                onBackground(getContext());
            }
            if (activity != null && !callAfterRestore)
                dispatchAppState(activity);
            synchronized (VerveAdSDK.class) {
                if (engine != null) {
                    if (!engine.isReady() && application != null) {
                        engine.markReady();
                        engine.init(application);
                    }
                    engine.setEnabled(this.foreground);
                }
            }
        }
    }

    /**
     * Requires a stored mode other than -1. Views are matched by activity class name, so every
     * view registered for that class receives the event, whichever instance of the activity it
     * belongs to.
     */
    private void dispatchAdViewEvent(Activity activity, @IntRange(from = 0L, to = 4L) int event) {
        if (!isInitialized(activity))
            return;

        for (AdView adView : adViews) {
            if (activity.getClass().getName().equals(adView.getActivityName())) {
                switch (event) {
                    case 0: // started
                        adView.onPrepare();
                        break;
                    case 1: // resumed
                        adView.resumeOnActivityResume();
                        break;
                    case 2: // stopped
                        adView.onDispose();
                        break;
                    case 3: // paused
                        adView.pauseOnActivityPause();
                        break;
                    case 4: // destroyed
                        adView.destroy();
                        break;
                }
            }
        }
    }

    private void setPermissionRequestInProgress(boolean permissionRequestInProgress) {
        this.permissionRequestInProgress = permissionRequestInProgress;
    }

    /**
     * Dropped when no engine exists; it is not kept for a later engine.
     */
    private void setPartnerKeywordInternal(String keyword) {
        if (engine != null) {
            engine.setAdUnit(keyword);
        }
    }

    boolean isPermissionRequestInProgress() {
        return permissionRequestInProgress;
    }

    /**
     * A null context gives an empty string. If the config has no URL, the fallback scheme depends
     * on whether cleartext traffic is allowed.
     */
    private String getEndpoint(Context context) {
        if (context == null)
            return "";
        String endpoint = or8sd(context).getTemplateBaseUrlConfig().getUrl();
        if (endpoint == null)
            endpoint = DeviceUtils.isCleartextTrafficAllowed() ? "http://app.sdk.example/" : "https://app.sdk.example/";
        return endpoint;
    }

    private void setDiagnosticConfigEndpoint(String endpoint) {
        if (engine != null) {
            engine.setTargeting(endpoint);
        }
    }

    /**
     * Has no effect while the engine is null (mode OFF).
     */
    private void h45kl6() {
        if (engine != null) {
            engine.start();
        }
    }

    private void hhjkgfayuio() {
        if (engine != null) {
            engine.stop();
        }
    }

    int getLogLevel() {
        return AdLog.getLogLevel();
    }

    /**
     * Returns {@code true} in case if {@link VerveAdSDK#initialize(Application)} has already been called.
     * @param context Context
     */
    public static boolean isInitialized(@NonNull Context context) {
        // True once any mode is stored, OFF included. The first call may read storage on the
        // caller's thread.
        return loadMode(context.getApplicationContext()) != -1;
    }

    public interface InitializedCallback {
        /**
         * Returns result of initialization
         * @param result {@code true} if the SDK already initialized otherwise {@code false}
         */
        void onResult(boolean result);
    }

    /**
     * Returns result of initialization through callback object
     * @param context Context
     */
    public static void isInitialized(@NonNull final Context context, @NonNull final InitializedCallback callback) {
        // Same check run through AsyncExecutor; a null result is reported as false.
        new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<Boolean>() {
            @Override
            public Boolean compute() {
                return loadMode(context) != -1;
            }

            @Override
            public void onResult(@Nullable Boolean value) {
                if (callback != null)
                    callback.onResult(value != null ? value : false);
            }
        });
    }

    public interface IsOnCallback {
        /**
         * Returns result of checking
         * @param result {@code true} if the SDK running otherwise {@code false}
         */
        void onResult(boolean result);
    }

    /**
     * Returns whether the SDK is on through callback object
     * @param context Context
     */
    public static synchronized void isOn(final Context context, @NonNull final IsOnCallback callback) {
        new AsyncExecutor().executeGet(new AsyncExecutor.ValueGetter<Boolean>() {
            @Override
            public Boolean compute() {
                // The config mode wins unless it is -1; in that case the stored mode decides.
                // Example: config 2 gives false, and config -1 with stored 1 gives true.
                int playback = or8sd(context).getGeneralConfig().getMode();
                return playback == -1 && loadMode(context) == MODE_ON || playback == MODE_ON;
            }

            @Override
            public void onResult(@Nullable Boolean value) {
                boolean result = value != null ? value : false;
                if (callback != null)
                    callback.onResult(result);
            }
        });
    }

    /**
     * Returns whether the SDK is on
     * @param context Context
     */
    public static synchronized boolean isOn(Context context) {
        // Synchronized on the class, so it waits on the same lock as or8sd and loadMode.
        int playback = or8sd(context).getGeneralConfig().getMode();
        return playback == -1 && loadMode(context) == MODE_ON || playback == MODE_ON;
    }

    /**
     * A null storage returns -1 without caching, so a later call retries. A stored -1 is cached as
     * well; initializeSdk and setMode overwrite the cache directly.
     */
    private static synchronized int loadMode(Context context) {
        if (mode == null) {
            ServiceLocator storage = al33zq(context);
            if (storage == null)
                return -1;
            mode = storage.getSupportSettings(context).getSdkMode();
        }
        return mode;
    }

    @Nullable
    private static synchronized VerveAdSDK getInstanceOrNull() {
        // Returns null when no instance exists yet, instead of logging the way instance() does.
        VerveAdSDK instance = null;
        try {
            instance = getSdkInstance();
        } catch (Exception e) {
            // Getting instance of SDK before initializing
        }
        return instance;
    }

    @WorkerThread
    private static boolean tryRunStartup(final Context context) {
        boolean result = true;
        try {
            runStartupTasks(context);
        } catch (Exception e) {
            result = false;
            final String message = e.getMessage();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalArgumentException(message);
                }
            }, 2000);
        }
        return result;
    }

    /**
     * Returns shared instance of initialized SDK.
     * @return SDK object
     */
    @Nullable
    public static VerveAdSDK instance() {
        // Logs an error when no instance exists yet, then still returns the null.
        synchronized (VerveAdSDK.class) {
            if (sInstance == null)
                Log.e("VerveAdSDK", "VerveAdSDK Object not created! Please implement Step 5 in our Getting Started Guide. https://sdk-docs.example/wiki/Getting-Started#user-content-step-5-create-the-sdk-object");
            return sInstance;
        }
    }

    /**
     * A config mode of -1 keeps the loaded mode. 0 or 2 gives OFF. 1 or any other value gives ON.
     * Example: resolveMode(1, 2) is 0, and resolveMode(0, 7) is 1.
     */
    private static int resolveMode(int loaded, int played) {
        int mode = -1;
        if (played == -1) {
            mode = loaded;
        } else {
            switch (played) {
                case 0:
                case 2:
                    mode = MODE_OFF;
                    break;
                case 1:
                default:
                    mode = MODE_ON;
                    break;
            }
        }
        return mode;
    }

    /**
     * For OFF, startSessionTracker only clears the tracker and ad views. Then the engine is
     * shut down and dropped, all under the class lock.
     */
    private void restartEngine(@NonNull Application application, @IntRange(from = 0L, to = 1L) int newMode) {
        synchronized (VerveAdSDK.class) {
            startSessionTracker(application, newMode, false);
            if (engine != null)
                engine.shutdown(application);
            engine = null;
        }
    }

    /**
     * The previous tracker is always cleared first, so only one SessionTracker gets callbacks. A
     * new tracker copies the started count and may call setForeground right away through
     * resumeSession.
     */
    private synchronized void startSessionTracker(Application application, @IntRange(from = 0L, to = 1L) int mode, final boolean callAfterRestore) {
        clearSessionTracker(application);
        if (mode == MODE_ON) {
            sessionTracker = new SessionTracker(application, callAfterRestore);
            if (activityTracker != null)
                activityTracker.setSessionListener(sessionTracker);
        }
    }

    /**
     * Clears the ad views only when a tracker existed, so a tracker-less OFF leaves registered
     * views in place.
     */
    private synchronized void clearSessionTracker(Application application) {
        if (sessionTracker != null) {
            activityTracker.setSessionListener(null);
            sessionTracker = null;
            if (adViews != null)
                adViews.clear();
        }
    }

    /**
     * Applies the mode of a newly received configuration.
     * @param config the new configuration
     * @param previousConfig the configuration used before
     */
    @WorkerThread
    void onConfigChanged(@NonNull final AdConfig config, @NonNull AdConfig previousConfig) {
        // A new mode of -1 takes the stored mode. Switching to ON happens only from a previous
        // mode other than ON, and runs on the main thread. OFF or 2 sends both reports and then
        // drops the engine. ON to ON does nothing.
        final Application application = (Application) contextRef.get();
        if (application != null) {
            int previousMode = previousConfig.getGeneralConfig().getMode();
            int newMode = config.getGeneralConfig().getMode();
            int storedMode = loadMode(application);
            if (newMode == -1)
                newMode = storedMode;
            if (newMode == MODE_ON && previousMode != MODE_ON) {
                final int targetMode = newMode;
                DeviceUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (VerveAdSDK.class) {
                            if (engine == null)
                                engine = createEngine();
                            engine.init(application);
                        }
                        startSessionTracker(application, targetMode, true);
                    }
                });
            } else if (newMode == MODE_OFF || newMode == 2) {
                final long timestamp = loadLastTimestamp(application);
                ReportFactory.dispatchWithCallback(application, timestamp, config.getSuppDataConfig().networkStatisticsGroup, new VerveJob.JobCompletionListener() {
                    @Override
                    public void onComplete(boolean success) {
                        ReportFactory.dispatchEntry(application, timestamp, config, new VerveJob.JobCompletionListener() {
                            @Override
                            public void onComplete(boolean success) {
                                restartEngine(application, MODE_OFF);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Adds the resolved settings; setModeAndSettings overwrites the mode that was copied from the
     * parameters.
     */
    private static class InitState extends InitParams {
        private AdConfig settings;

        private InitState(InitParams state) {
            super(state.handler, state.application, state.key, state.mode, state.listener, state.looper);
        }

        void setModeAndSettings(@IntRange(from = 0L, to = 1L) int mode, AdConfig settings) {
            this.mode = mode;
            this.settings = settings;
        }

        @Override
        protected void clear() {
            super.clear();
            this.settings = null;
        }
    }

    /**
     * Carries initialize's arguments between the two worker messages. clear drops the object
     * references once a step has used them; the int mode stays.
     */
    private static class InitParams {
        Handler handler;
        Application application;
        String key;
        int mode;
        InitializationListener listener;
        Looper looper;

        protected void clear() {
            this.handler = null;
            this.application = null;
            this.key = null;
            this.listener = null;
            this.looper = null;
        }

        private InitParams(Handler handler, Application application, @NonNull String key, @IntRange(from = 0L, to = 1L) int mode, InitializationListener listener, Looper looper) {
            this.handler = handler;
            this.application = application;
            this.key = key;
            this.mode = mode;
            this.listener = listener;
            this.looper = looper;
        }
    }

    /**
     * May be called from a config request callback; the message still goes to the init worker's
     * queue.
     */
    private static void sendInitMessage(Handler handler, InitState state) {
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = state;
        handler.sendMessage(message);
    }

    @WorkerThread
    @VisibleForTesting
    static boolean isMainProcess(Context appContext) {
        ActivityManager.RunningAppProcessInfo info = getCurrentProcessInfo(appContext);
        return appContext.getPackageName().equals(info.processName);
    }

    /**
     * Writes state.mode only when no mode is stored yet. A mode that is already stored stays
     * untouched, even if it differs from the resolved one, while the constructor still applies
     * state.mode.
     */
    @WorkerThread
    private static void initializeSdk(InitState state) {
        if (loadMode(state.application) == -1) {
            mode = state.mode;
            ServiceLocator storage = al33zq(state.application);
            if (storage != null)
                storage.getSupportSettings(state.application).edit(state.application).setSdkMode(state.mode).apply();
        }
        // The constructor publishes itself as sInstance, so the result needs no variable here.
        new VerveAdSDK(state);
        new VersionChecker().checkVersion(state.application);
    }

    @WorkerThread
    private static void performInit(final InitParams state) {
        Application appContext = state.application;
        boolean isMainProcess = isMainProcess(appContext);
        final InitState initState = new InitState(state);
        final Handler handler = initState.handler;
        if (sInstance == null && isMainProcess) {
            CipherProvider.initSeed(appContext);
            LocationProvider.prefetchLocation(appContext);
            PermissionHelper.isFineLocationDeclared(appContext);
            // Stored before the startup tasks run, so the keyword is kept even when they fail;
            // when they fail, nothing further is sent to the worker.
            storePartnerKeyword(appContext, state.key);
            if (tryRunStartup(appContext)) {
                final AdConfig config = loadSettings(appContext);
                int loadedMode = loadMode(appContext);
                final int playedMode = config.getGeneralConfig().getMode();
                // The stored mode wins, then the config mode, then the argument. Examples: loaded
                // 1 gives 1, and resolveMode(1, 0) then turns it OFF. Loaded -1 with played 2
                // gives 2, which resolveMode(2, 2) makes OFF. Loaded and played both -1 keeps the
                // argument.
                final int mode = loadedMode == -1 ? playedMode == -1 ? state.mode : playedMode : loadedMode;
                // Only a config with mode 2 that has expired, while the network is up, triggers a
                // fresh fetch. On success the fetched config's mode and settings are used; on
                // error the old config is used.
                if (playedMode == 2 && DeviceUtils.isNetworkConnected(appContext) && DeviceUtils.isConfigExpired(appContext, config)) {

                    ConfigLoader2 configLoader = new ConfigLoader2();
                    AppKeys appKeys = new AppKeys();
                    appKeys.appId = state.key;
                    configLoader.execute(appContext, null, null, loadLastTimestamp(appContext), appKeys, new VerveJob.JobResultListener<AdRequest2, AdRequest2>() {
                        @Override
                        public void onSuccess(AdRequest2 job) {
                            int playedMode = job.getConfig().getGeneralConfig().getMode();
                            initState.setModeAndSettings(resolveMode(mode, playedMode), job.getConfig());
                            sendInitMessage(handler, initState);
                        }
                        @Override
                        public void onError(AdRequest2 job) {
                            initState.setModeAndSettings(resolveMode(mode, playedMode), config);
                            sendInitMessage(handler, initState);
                        }
                    });
                } else {
                    initState.setModeAndSettings(resolveMode(mode, playedMode), config);
                    sendInitMessage(handler, initState);
                }
            }
        } else if (sInstance != null && isMainProcess) {
            AdLog.logInfo(initState.application.getString(R.string.info_sdkAlreadyInitialized));
            if (initState.listener != null)
                initState.listener.onInitialized(sInstance);
            handler.getLooper().quit();
        } else {
            handler.getLooper().quit();
        }
    }

    @WorkerThread
    private static void storePartnerKeyword(Context appContext, String partnerKeyword) {
        String resource = DeviceUtils.getStringResource(appContext, "verve_sdk_partner_keyword");
        boolean hasResource = !TextUtils.isEmpty(resource);
        boolean hasKey = !TextUtils.isEmpty(partnerKeyword);
        if (hasKey || hasResource) {
            String logLine;
            if (hasResource && hasKey) {
                logLine = appContext.getString(R.string.warning_partnerKeywordResourceOverridden, resource, partnerKeyword);
                Log.w("VerveAdSDK", logLine);
            } else if (hasResource){
                logLine = appContext.getString(R.string.warning_partnerKeywordResourceOverriddenInInitialization, resource);
                partnerKeyword = resource;
                Log.w("VerveAdSDK", logLine);
            } else {
                logLine = appContext.getString(R.string.info_partnerKeywordFromInitializationIsGlobal, partnerKeyword);
                Log.i("VerveAdSDK", logLine);
            }
            ServiceUtils.storePartnerKeyword(appContext, partnerKeyword);
        } else {
            Log.e("VerveAdSDK", appContext.getString(R.string.error_partnerKeywordEmpty));
        }
    }

    static synchronized void setPartnerKeyword(@NonNull String keyword) {
        VerveAdSDK.partnerKeyword = keyword;
    }

    @Nullable
    static synchronized String getPartnerKeyword() {
        return partnerKeyword;
    }

    /**
     * Registered with the Application, it updates its own count and current activity before
     * forwarding each callback to sessionListener, so the SessionTracker always sees the latest
     * activity.
     */
    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private volatile String currentActivityName;
        private volatile boolean resumed;
        /**
         * Counts started activities that have not stopped; decrements stop at 0, so it never goes
         * negative.
         */
        private AtomicInteger startedCount = new AtomicInteger(0);
        private volatile SessionTracker sessionListener;
        private volatile WeakReference<Activity> currentActivity;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // resumed is set true on create, start and resume and is never set false in this
            // class; resumeSession reads it.
            resumed = true;
            if (sessionListener != null)
                sessionListener.onActivityCreated(activity, savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            resumed = true;
            startedCount.incrementAndGet();
            setCurrentActivity(activity);
            if (sessionListener != null)
                sessionListener.onActivityStarted(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed = true;
            setCurrentActivity(activity);
            if (sessionListener != null)
                sessionListener.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clears the name only when the paused activity is the one recorded, compared
            // case-insensitively.
            if (activity != null && activity.getClass().getName().equalsIgnoreCase(currentActivityName))
                currentActivityName = null;
            if (sessionListener != null)
                sessionListener.onActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedCount.get() > 0)
                startedCount.decrementAndGet();
            if (sessionListener != null)
                sessionListener.onActivityStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (sessionListener != null)
                sessionListener.onActivitySaveInstanceState(activity, outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (sessionListener != null)
                sessionListener.onActivityDestroyed(activity);
        }

        @Nullable
        private String getCurrentActivityName() {
            return currentActivityName;
        }

        @Nullable
        private Activity getCurrentActivity() {
            return currentActivity != null && currentActivity.get() != null ? currentActivity.get() : null;
        }

        private void setActivityName(Activity activity) {
            currentActivityName = activity != null ? activity.getClass().getName() : null;
        }

        private void setCurrentActivity(Activity activity) {
            currentActivity = new WeakReference<>(activity);
            setActivityName(activity);
        }

        private synchronized void setSessionListener(SessionTracker sessionListener) {
            this.sessionListener = sessionListener;
        }
    }

    /**
     * Implementation of the {@link Application.ActivityLifecycleCallbacks} interface.
     */
    private final class SessionTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Seeded from the tracker's count, so a tracker created mid-session knows how many
         * activities are already started.
         */
        private AtomicInteger startedCount;
        private final VerveHandler repeatHandler;
        private boolean activityStarted;

        private SessionTracker(Application application, boolean callAfterRestore) {
            if (activityTracker != null) {
                this.startedCount = new AtomicInteger(activityTracker.startedCount.get());
                resumeSession(application, callAfterRestore);
            }
            // Fires 3000 ms after scheduleCheck. It sets the foreground flag true only when no
            // permission request is running, the last callback was not a start, and no activity is
            // started.
            repeatHandler = new VerveHandler() {
                @Override
                public void execute() {
                    if (getContext() == null)
                        return;
                    if (!permissionRequestInProgress && !activityStarted && startedCount.get() == 0)
                        VerveAdSDK.this.updateForeground(null, true);
                }
            };
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            updateEngine(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            updateEngine(activity);
            VerveAdSDK.this.notifyStarted(activity);
            activityStarted = true;
            startedCount.incrementAndGet();
            // During a permission request, starting RequestPermissionActivity saves its intent,
            // and starting any other activity relaunches that saved intent. The foreground update
            // and listener dispatch are skipped either way.
            if (permissionRequestInProgress) {
                if (activity instanceof RequestPermissionActivity)
                    pendingIntent = activity.getIntent();
                else if (pendingIntent != null)
                    activity.startActivity(pendingIntent);
                return;
            }
            // Cancels a pending check, so a stop followed by a start within 3 s does not flip the
            // flag.
            repeatHandler.stopRepeat();
            VerveAdSDK.this.updateForeground(activity, false);
            if (backgroundListeners != null)
                backgroundListeners.dispatchActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            updateEngine(activity);
            VerveAdSDK.this.notifyResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity != null)
                VerveAdSDK.this.notifyPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            VerveAdSDK.this.notifyStopped(activity);
            activityStarted = false;
            if (startedCount.get() > 0)
                startedCount.decrementAndGet();
            if (permissionRequestInProgress)
                return;
            // Example: stopping A while B is still started leaves the count at 1, so no check is
            // scheduled; only the last stop schedules it.
            if (startedCount.get() == 0) {
                scheduleCheck();
                if (backgroundListeners != null)
                    backgroundListeners.scheduleAllNotifications();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            VerveAdSDK.this.notifyDestroyed(activity);
            // Views are removed by class name after the destroy event, so views of other instances
            // of the same class are dropped as well.
            VerveAdSDK.this.unregisterAdView(activity.getClass().getName());
            if (startedCount.get() == 0) {
                scheduleCheck();
                if (backgroundListeners != null)
                    backgroundListeners.scheduleAllNotifications();
            }
        }

        /**
         * Stopping first keeps at most one check pending.
         */
        private void scheduleCheck() {
            repeatHandler.stopRepeat();
            repeatHandler.single(3000);
        }

        /**
         * The first activity callback after the engine is created marks it ready and initializes
         * it with the activity's Application.
         */
        private void updateEngine(@NonNull Activity activity) {
            synchronized (VerveAdSDK.class) {
                if (engine != null && !engine.isReady()) {
                    engine.markReady();
                    engine.init(activity.getApplication());
                }
            }
        }

        /**
         * Runs only when activities have already started. It then forces setForeground with
         * BackgroundChecker's current value and the tracked activity, so a tracker created
         * mid-session starts in the right state.
         */
        private void resumeSession(Application application, boolean callAfterRestore) {
            if (engine != null && activityTracker != null && activityTracker.resumed && activityTracker.startedCount.get() > 0)
                VerveAdSDK.this.setForeground(application, activityTracker.getCurrentActivity(), BackgroundChecker.isForeground(), true, callAfterRestore);
        }
    }

}
