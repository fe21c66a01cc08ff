/*
 * Runs SDK startup and enablement logic on a private message loop inherited from MessageLoopBase.
 * initialize posts MSG_INIT at once when VerveAdSDK.instance() succeeds. Otherwise it waits on
 * VerveAdSDK.isInitialized, fetches the partner keyword, initializes the SDK and only then posts
 * MSG_INIT. On the loop, startInit registers permission and location receivers, loads the config,
 * and starts Moat and the session report when the config is not expired; success or failure is
 * then posted to the caller's looper. Enablement, timestamp and refresh requests also arrive as
 * messages, and location and permission broadcasts can start the permission flow, which runs a job
 * and then calls onSetupComplete.
 */
package com.garrotor.advert;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.moat.analytics.mobile.vrv.MoatAnalytics;
import com.moat.analytics.mobile.vrv.MoatOptions;
import com.garrotor.advert.collect.ReportFactory;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.MoatConfig;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.diagnostics.DiagnosticsReporter;
import com.garrotor.advert.diagnostics.ResultCallback;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.permissions.PermissionHelper;
import com.garrotor.advert.permissions.PermissionType;
import com.garrotor.advert.settings.AnalyticsEditor;
import com.garrotor.advert.settings.AnalyticsSettings;
import com.garrotor.advert.settings.ConfigSettings;
import com.garrotor.advert.settings.ServiceLocator;

@SuppressWarnings("DefaultAnnotationParam")
abstract class AdSdkController extends MessageLoopBase {
    /**
     * Current enabled state. It starts true, so only a real change reaches the body of
     * applyEnabledState, and a first enable message does nothing.
     */
    volatile boolean active = true;
    protected volatile String partnerKeyword;
    /**
     * Cleared in onFinished of recordSessionTime's background write.
     */
    volatile boolean loading;
    protected Application application;
    /**
     * Time in ms of the last answer to a location permission request. applyEnabledState waits more
     * than a second after it before asking again.
     */
    private long lastPermissionCheck;
    /**
     * Set in startInit from PermissionHelper.isFineLocationDeclared. It chooses between fine and
     * coarse location for both the check and the request.
     */
    private volatile boolean fineLocation;
    private volatile BroadcastReceiver permissionReceiver;
    private volatile LocationProviderReceiver locationReceiver;
    private VerveHandler locationHandler;
    /**
     * Last known answer on whether a usable location provider exists. The provider receiver acts
     * only when this value flips.
     */
    private boolean locationGranted;
    /**
     * True while a permission-flow job runs, so startPermissionFlow never starts a second job.
     */
    private volatile boolean initializing;
    /**
     * Set when a permission request is sent and cleared when its result broadcast arrives, so at
     * most one request is outstanding.
     */
    private boolean permissionRequested;

    AdSdkController(Application app) {
        this.application = app;
    }

    @SuppressWarnings("WeakerAccess")
    protected abstract void onSetupComplete();

    abstract void onConnectivityChanged(boolean networkAvailable);

    protected abstract void onReady();

    protected abstract void onShutdown();

    protected abstract void onPrepare();

    protected abstract void onStop();

    protected abstract void onEnabled();

    protected abstract void onDestroy();

    /**
     * Registered on the main thread and only on API 23 or higher. The null check keeps a single
     * receiver even if startInit runs again.
     */
    private void registerPermissionReceiver() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DeviceUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (permissionReceiver == null) {
                        permissionReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // The result broadcast carries the request code and a grant flag.
                                // Only code 60000, the one used by requestLocationPermissions, is
                                // handled.
                                int requestCode = intent.getIntExtra("RequestPermissionActivity.BroadCast.RequestCode", 0);
                                boolean result = intent.getBooleanExtra("RequestPermissionActivity.BroadCast.Result", false);
                                boolean locationRequest = requestCode == 60000;
                                if (locationRequest) {
                                    // Even with the permission granted, the flow starts only if a
                                    // location provider is also available.
                                    locationGranted = DeviceUtils.hasLocationProvider(context);
                                    if(result && locationGranted) {
                                        startPermissionFlow();
                                    }
                                    lastPermissionCheck = System.currentTimeMillis();
                                    permissionRequested = false;
                                }
                            }
                        };
                        LocalBroadcastManager.getInstance(application).registerReceiver(permissionReceiver, new IntentFilter("RequestPermissionActivity.Broadcast"));
                    }
                }
            });
        }
    }

    private void unregisterPermissionReceiver() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Called from shutdown. Nulling the field makes a repeated call do nothing.
            if (permissionReceiver != null) {
                LocalBroadcastManager.getInstance(application.getApplicationContext()).unregisterReceiver(permissionReceiver);
                permissionReceiver = null;
            }
        }
    }

    private void registerLocationReceiver() {
        DeviceUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (locationReceiver == null) {
                    locationReceiver = new LocationProviderReceiver();
                    // Listens on the application for the system broadcast sent when the set of
                    // enabled location providers changes.
                    application.registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
                }
            }
        });
    }

    private void unregisterLocationReceiver() {
        if(this.locationReceiver != null) {
            application.unregisterReceiver(locationReceiver);
            this.locationReceiver = null;
        }
    }

    protected void recordSessionTime() {
        // Writes the current time as the config timestamp on a background executor, then clears
        // loading in onFinished.
        AsyncExecutor async = new AsyncExecutor();
        async.execute(new AsyncExecutor.SetCallback<Void>() {
            @Override
            public void onResult(Void aVoid) {
                ServiceLocator serviceLocator = VerveAdSDK.al33zq(application);
                if (serviceLocator != null) {
                    ConfigSettings settings = serviceLocator.getConfigSettings(application);
                    if (settings != null) {
                        settings.edit(application)
                                .setTimestamp(System.currentTimeMillis())
                                .apply();
                    }
                }
            }

            @Override
            public void onFinished() {
                loading = false;
            }
        });
    }

    private class LocationProviderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                if(LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                    // The first broadcast creates a handler. A later broadcast while that handler
                    // is pending calls stopRepeat on it before scheduling it again with
                    // single(2000), instead of creating a second handler.
                    if(locationHandler == null) {
                        locationHandler = new VerveHandler() {
                            @Override
                            public void execute() {
                                boolean hasUsableProvider = DeviceUtils.hasUsableLocationProvider(context);
                                // Only a change in provider availability triggers anything. Losing
                                // a provider re-initializes ReportFactory and calls onReady;
                                // gaining one starts the permission flow unless a flow is already
                                // running.
                                if (locationGranted != hasUsableProvider) {
                                    locationGranted = hasUsableProvider;
                                    if(!locationGranted) {
                                        ReportFactory.initialize(context);
                                        onReady();
                                    } else if(!initializing) {
                                        startPermissionFlow();
                                    }
                                }
                                // Cleared after the check so the next broadcast builds a fresh
                                // handler.
                                locationHandler = null;
                            }
                        };
                    } else {
                        locationHandler.stopRepeat();
                    }
                    locationHandler.single(2000);
                }
            }
        }
    }

    /**
     * Writes session bookkeeping after a diagnostics report answers, using the outcome and the
     * state captured in SessionResultCallback.
     */
    private static class SessionWriter extends AsyncExecutor.SetCallback<Context> {

        final SessionResultCallback parent;
        final boolean success;

        SessionWriter(SessionResultCallback parent, boolean success) {
            this.parent = parent;
            this.success = success;
        }

        @Override
        public void onResult(Context context) {
            if(context != null) {
                // Nothing is written when retries are used up, a timestamp is already stored and
                // the report failed.
                if (parent.retryOk || !parent.hasTimestamp || success) {
                    AnalyticsSettings settings = getSessionInfo(context);
                    if (settings != null) {
                        boolean modified = false;
                        AnalyticsEditor e = settings.edit(context);
                        if (!parent.hasTimestamp || success) {
                            // Success clears the timestamp to 0, so refreshSessionIfNeeded no
                            // longer sees a pending report. A failure with no stored timestamp
                            // records the current time in seconds, so 5,000,000 ms becomes 5,000.
                            e.setTimestamp(success ? 0L : System.currentTimeMillis() / 1000L);
                            modified = true;
                        }
                        if (parent.retryOk) {
                            // Each write while retries remain adds one to the count read before
                            // the report, so 2 becomes 3.
                            e.setRetryCount(parent.retryCount + 1);
                            modified = true;
                        }
                        // apply is called only when at least one field was set.
                        if (modified) {
                            e.apply();
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries the session state read before the report through to the write that follows it.
     */
    private static final class SessionResultCallback implements ResultCallback {

        final boolean hasTimestamp;
        final boolean retryOk;
        final int retryCount;
        final Context context;

         SessionResultCallback(Context context, boolean hasTimestamp, boolean retryOk, int retryCount) {
            this.context = context;
            this.hasTimestamp = hasTimestamp;
            this.retryOk = retryOk;
            this.retryCount = retryCount;
        }

        @Override
        public void onResult(boolean success) {
            if(context != null) {
                AsyncExecutor async = new AsyncExecutor();
                // The write runs on a background executor with the context passed as its value.
                async.executeSet(context, new SessionWriter(this, success));
            }
        }
    }

    /**
     * Posts a refresh request that reaches onRefreshRequested through dispatchMessage. It does
     * nothing once release has cleared the handler.
     */
    void requestRefresh() {
        if(handler != null) {
            handler.sendEmptyMessage(MSG_REFRESH_REQUESTED);
        }
    }

    /**
     * Synchronization plus the initializing flag keep callers from broadcasts and from enablement
     * to one job at a time. On completion the flag clears and onSetupComplete runs, whatever the
     * success value is.
     */
    protected synchronized void startPermissionFlow() {
        if(!initializing) {
            initializing = true;
            JobRunner runner = new JobRunner(application, new VerveJob.JobCompletionListener() {
                @Override
                public void onComplete(boolean success) {
                    initializing = false;
                    onSetupComplete();
                }
            });
            runner.startJobSilently(1001);
        }
    }

    /**
     * Order matters: subclasses tear down first, and receivers are removed while application is
     * still set, since both unregister calls use it. Only then does the loop quit and the
     * application reference get dropped.
     */
    public final void shutdown() {
        onShutdown();
        unregisterLocationReceiver();
        unregisterPermissionReceiver();
        release();
        application = null;
    }

    @UiThread
    @SuppressWarnings({"UnusedParameters", "unused"})
    protected void onRefreshRequested() {}

    /**
     * Message codes read by dispatchMessage. MSG_INIT carries an InitCallback in obj,
     * MSG_SET_TIMESTAMP a Long in obj, and MSG_APPLY_ENABLEMENT its flag in arg1.
     */
    private static final int MSG_REFRESH_REQUESTED = 3;
    private static final int MSG_APPLY_ENABLEMENT = 4;
    private static final int MSG_INIT = 1;
    private static final int MSG_SET_TIMESTAMP = 2;

    @UiThread
    private void applyEnabledState(boolean enabled) {
        // Only transitions act; a message repeating the current state does nothing.
        if(active != enabled) {
            active = enabled;
            if (active) {
                onEnabled();
                onReady();
            } else {
                // On disabling, the expiry state of the loaded config is passed to
                // onConnectivityChanged.
                onConnectivityChanged(DeviceUtils.isConfigExpired(application, loadSettings(application)));

                boolean hasFineLocation = fineLocation
                        ? PermissionHelper.hasFineLocation(application)
                        : PermissionHelper.hasCoarseLocation(application);
                boolean sdkOn = false;
                try {
                    // If the SDK instance throws, ads are treated as not allowed, so no permission
                    // request is made.
                    sdkOn = VerveAdSDK.instance().isAdsAllowed(application);
                } catch (Exception ignored) {
                }
                boolean permissionRequest = !hasFineLocation && sdkOn;
                // A request is sent only when permission is missing, ads are allowed, no request
                // is pending and more than a second has passed since the last answer. With
                // lastPermissionCheck at 10,000 and a current time of 10,500, 9,500 is not greater
                // than 10,000, so nothing is asked. If permission and a provider are both present,
                // the permission flow starts instead.
                if (permissionRequest && !permissionRequested && System.currentTimeMillis() - 1000 > lastPermissionCheck) {
                    permissionRequested = true;
                    requestLocationPermissions();
                } else if (!initializing && hasFineLocation && DeviceUtils.hasLocationProvider(application)) {
                    startPermissionFlow();
                }
            }
        }
    }

    @Override
    protected void dispatchMessage(Message message) {
        // Unknown message codes are ignored.
        switch(message.what) {
            case MSG_INIT:
                startInit((InitCallback) message.obj);
                break;
            case MSG_SET_TIMESTAMP:
                // Unboxes the Long placed in obj by sendTimestamp.
                long timestamp = (Long) message.obj;
                onTimestampReceived(timestamp);
                break;
            case MSG_REFRESH_REQUESTED:
                onRefreshRequested();
                break;
            case MSG_APPLY_ENABLEMENT:
                // arg1 is 1 for enabled and 0 for disabled, as set by sendEnabledMessage.
                applyEnabledState(message.arg1 > 0);
                break;
        }
    }

    @UiThread
    protected void onTimestampReceived(long timestamp) {}

    @UiThread
    protected void requestLocationPermissions() {
        DeviceUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Uses request code 60000 so the permission receiver recognizes the answer.
                PermissionHelper.
                        requestPermission(application, fineLocation
                                ? PermissionType.FINE_LOCATION
                                : PermissionType.COARSE_LOCATION,
                                60000);
            }
        });
    }

    @UiThread
    private void startInit(@Nullable final InitCallback callback) {
        // When VerveAdSDK.isOn is false, nothing is registered and only onFailure is delivered.
        if(VerveAdSDK.isOn(application)) {
            fineLocation = PermissionHelper.isFineLocationDeclared(application);
            registerPermissionReceiver();
            onPrepare();

            // Replaces partnerKeyword with the value from ServiceUtils.getPartnerKeyword,
            // overwriting any earlier value.
            partnerKeyword = ServiceUtils.getPartnerKeyword(application);
            onPrepare();

            registerLocationReceiver();

            AdConfig config = loadSettings(application);
            // Moat and the session report start only when the config is not expired.
            if(!DeviceUtils.isConfigExpired(application, config)) {
                initMoat(application, config.getViewabilityConfig());
                refreshSessionIfNeeded(application, config.getAnalyticsApplicationDetailsConfig());
            }

            if(callback != null) {
                // The result is posted to the looper the caller supplied. That looper reference is
                // cleared before the callback runs.
                Handler handler = new Handler(callback.looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null) {
                            callback.looper = null;
                            callback.onSuccess();
                        }
                    }
                });
            }
        } else {
            if(callback != null) {
                Handler handler = new Handler(callback.looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null) {
                            callback.looper = null;
                            callback.onFailure();
                        }
                    }
                });
            }
        }
    }

    void setPartnerKeyword(@Nullable String keyword) {
        Context c = DeviceUtils.getSdkContext();
        // A null or empty keyword is only logged and leaves the current keyword unchanged.
        if(TextUtils.isEmpty(keyword)) {
            if(c != null) {
                AdLog.logError(c.getString(R.string.error_supportService_partnerKeywordEmpty));
            }
        } else {
            if(c != null) {
                AdLog.logInfo(c.getString(R.string.info_supportService_partnerKeywordOverridden, keyword));
            }
            // Only a value that differs from the current one is stored, and the storage happens on
            // a background executor.
            boolean isDifferent = (partnerKeyword == null || !partnerKeyword.equals(keyword));

            if(isDifferent) {
                partnerKeyword = keyword;
                AsyncExecutor async = new AsyncExecutor();
                async.executeSet(keyword, new AsyncExecutor.SetCallback<String>() {
                    @Override
                    public void onResult(String value) {
                        ServiceUtils.storePartnerKeyword(application, value);
                    }
                });
                AdLog.logInfo("Partner keyword overridden: " + keyword);
            }
        }
    }

    /**
     * Subclasses may override this method; by default it returns the config from VerveAdSDK.or8sd.
     */
    protected AdConfig loadSettings(Context context) {
        return VerveAdSDK.or8sd(context);
    }

    /**
     * Holds the looper on which onSuccess or onFailure is posted. The field is cleared just before
     * that call.
     */
    abstract static class InitCallback {
        private Looper looper;

        InitCallback(Looper looper) {
            this.looper = looper;
        }

        abstract void onSuccess();
        abstract void onFailure();
    }

    /**
     * Records provider availability first. If VerveAdSDK.instance() throws, MSG_INIT is sent only
     * after the InitializedCallbackImpl chain completes.
     */
    public void initialize(@NonNull InitCallback callback) {
        locationGranted = DeviceUtils.hasUsableLocationProvider(application);
        try {
            VerveAdSDK.instance();
            sendInitCallback(callback);
        } catch (Exception e) {
            VerveAdSDK.isInitialized(application,
                    new InitializedCallbackImpl(this, callback));
        }
    }

    private static class InitializedCallbackImpl implements VerveAdSDK.InitializedCallback {
        final AdSdkController controller;
        final InitCallback callback;

        InitializedCallbackImpl(AdSdkController controller, InitCallback callback) {
            this.controller = controller;
            this.callback = callback;
        }

        @Override
        public void onResult(boolean init) {
            // A false result ends the chain here, so the InitCallback is never answered.
            if(init) {
                AsyncExecutor async = new AsyncExecutor();
                async.executeGet(new KeywordFetcher(this));
            }
        }

        /**
         * compute reads the on/off state and the stored keyword. onResult then passes the keyword
         * to VerveAdSDK.initialize with MODE_ON or MODE_OFF according to that state.
         */
        private static class KeywordFetcher extends AsyncExecutor.ValueGetter<String> {
            private boolean sdkEnabled;
            final InitializedCallbackImpl parent;

            KeywordFetcher(InitializedCallbackImpl parent) {
                this.parent = parent;
            }

            @Override
            public void onResult(@Nullable String value) {
                initSdk(value);
            }

            @Override
            public String compute() {
                return fetchPartnerKeyword();
            }

            @SuppressWarnings("SimplifiableIfStatement")
            public String fetchPartnerKeyword() {
                // sdkEnabled is set as a side effect here and read later by initSdk, so compute
                // has to run before onResult.
                sdkEnabled = VerveAdSDK.isOn(parent.controller.application);
                return ServiceUtils.getPartnerKeyword(parent.controller.application);
            }

            public void initSdk(@Nullable String partnerKeyword) {
                VerveAdSDK.initialize(parent.controller.application, partnerKeyword, sdkEnabled
                        ? VerveAdSDK.MODE_ON
                        : VerveAdSDK.MODE_OFF, new SdkInitListener(this));
            }

            private static class SdkInitListener implements VerveAdSDK.InitializationListener {
                final KeywordFetcher fetcher;
                SdkInitListener(KeywordFetcher fetcher) {
                    this.fetcher = fetcher;
                }
                @Override
                public void onInitialized(VerveAdSDK sdk) {
                    // Once the SDK reports it is initialized, the original callback goes to the
                    // loop as MSG_INIT.
                    fetcher.parent.controller.sendInitCallback(fetcher.parent.callback);
                }
            }
        }
    }

    private void sendInitCallback(@NonNull InitCallback callback) {
        // If the loop was released, nothing is sent and the callback is never answered.
        if(handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_INIT;
            msg.obj = callback;
            handler.sendMessage(msg);
        }
    }

    void storeSessionKeyword(String key) {
        AsyncExecutor async = new AsyncExecutor();
        // Saves the value as the diagnostics endpoint in the diagnostics settings, on a background
        // executor, when a ServiceLocator is available.
        async.executeSet(key, new AsyncExecutor.SetCallback<String>() {
            @Override
            public void onResult(String value) {
                ServiceLocator sl = VerveAdSDK.al33zq(application);
                if (sl != null) {
                    sl.getDiagnosticsSettings(application)
                            .edit(application)
                            .setDiagnosticsEndpoint(value)
                            .apply();
                }
            }
        });
    }

    void sendTimestamp(long timestamp) {
        if(handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SET_TIMESTAMP;
            msg.obj = timestamp;
            handler.sendMessage(msg);
        }
    }

    @SuppressWarnings("SameParameterValue")
    void sendEnabledMessage(boolean enabled) {
        if(handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_APPLY_ENABLEMENT;
            msg.arg1 = enabled ? 1 : 0;
            handler.sendMessage(msg);
        }
    }

    @Nullable
    private static synchronized AnalyticsSettings getSessionInfo(@NonNull Context context) {
        ServiceLocator sl = VerveAdSDK.al33zq(context);
        if(sl != null) {
            return sl.getAnalyticsSettings(context);
        }
        return null;
    }

    /**
     * Sends a diagnostics report in three cases: a stored timestamp with retries left, no prior
     * session, or a newer app version. The outcome is written back through SessionResultCallback.
     */
    static synchronized void refreshSessionIfNeeded(@NonNull Context context,
                                                    @NonNull SdkConfig diagnostics) {
        if(!diagnostics.isEnabled()) {
            return;
        }

        int appVersion = DeviceUtils.getAppVersionCode(context);
        ///assume no prior session
        int currentVersion = -1;
        long timestamp = 0L;
        int retries = 0;
        //read the existing session info
        AnalyticsSettings info = getSessionInfo(context);
        if(info != null) {
            currentVersion = info.getAppVersionCode();
            timestamp = info.getTimestamp();
            retries = info.getRetryCount();
        }
        // Retry counts 0 through 4 allow another attempt. At 5, a stored timestamp no longer
        // triggers a report.
        boolean retryOk = retries <= 4;

        // For example, stored version 7, timestamp 0, retries 0 and app version 7 give
        // hasTimestamp false, currentVersion not -1 and 7 > 7 false, so nothing is sent.
        boolean hasTimestamp = timestamp > 0;
        //if no session data exists, or previous version
        if((hasTimestamp && retryOk) || //timestamp recorded and retries left
                (currentVersion == -1) || //no session info yet
                appVersion > currentVersion //version is newer
                ) {
            if(info != null) {
                // The new version is saved before the report, so a later call with the same
                // version reports only while a timestamp stays stored.
                info.edit(context)
                        .setAppVersionCode(appVersion)
                        .apply();
            }
            DiagnosticsReporter.report(context, 0, new SessionResultCallback(context,
                    hasTimestamp, retryOk, retries));
        }
    }

    /**
     * Runs on the main thread, and only when the config enables Moat. Any Throwable from starting
     * it is logged as a warning instead of propagating.
     */
    static void initMoat(@NonNull final Application application, @NonNull final MoatConfig config) {
            DeviceUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (config.isMoatEnabled()) {
                        try {
                            MoatOptions moatOptions = new MoatOptions();
                            // Moat starts with logging, ad id collection and location services all
                            // turned off.
                            moatOptions.loggingEnabled = false;
                            moatOptions.disableAdIdCollection = true;
                            moatOptions.disableLocationServices = true;
                            MoatAnalytics.getInstance().start(moatOptions, application);
                        } catch (Throwable e) {
                            AdLog.logWarning("initMoat, e: " + e.getMessage());
                        }
                    }
                }
            });
    }

}
