package com.garrotor.advert.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.AsyncExecutor;
import com.garrotor.advert.JobHolder;
import com.garrotor.advert.VerveJob;
import com.garrotor.advert.collect.AdIdInfo;
import com.garrotor.advert.collect.ReportFactory;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.LocationGroup;
import com.garrotor.advert.config.TimeoutConfig;
import com.garrotor.advert.diagnostics.SdkAccessor;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.settings.LocationEditor;
import com.garrotor.advert.settings.LocationSettings;
import com.garrotor.advert.settings.StorageProvider;

import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for tracking the location of the user
 */
public final class LocationProvider implements VerveJob<Object, VerveJob.JobResultListener<LocationProvider.Success, LocationProvider.Failure>>, LocationCallback {
    /**
     * Volatile so a thread calling start sees the sampler set by another thread; createTask
     * cancels it before replacing it.
     */
    private volatile ScheduledSampler task;
    private Context context;
    private LocationGroup settings;
    private VerveJob.JobResultListener<Success, Failure> callback;
    private long startTime;

    /**
     * Defaults in milliseconds, e.g. 7 * 60 * 1000 = 420000. They apply until applySettings copies
     * the timeout config. The first pair is used while batteryLevel is above lowBatteryThreshold,
     * the low-battery pair otherwise.
     */
    private int foregroundIntervalMs = 7 * 60 * 1000;
    private int backgroundIntervalMs = 7 * 60 * 1000;
    private int foregroundLowBatteryIntervalMs = 30 * 60 * 1000;
    private int backgroundLowBatteryIntervalMs = 30 * 60 * 1000;

    private float batteryLevel;
    private float lowBatteryThreshold;
    private int gpsTimeoutMs = (int) TimeUnit.SECONDS.toMillis(5);
    private int networkTimeoutMs = (int) TimeUnit.SECONDS.toMillis(5);
    private int passiveTimeoutMs = (int) TimeUnit.SECONDS.toMillis(5);
    private int foregroundSource = 1;
    private int backgroundSource = 1;
    private boolean disabled;
    private int maxAccuracy = 50;
    private int fixCountThreshold = 10;

    /**
     * Shared by all instances and only written through the class lock of the static synchronized
     * methods.
     */
    private static volatile Location lastLocation;

    /**
     * Must run before applySettings, which is passed the threshold read here.
     */
    private void configure(Context context, @NonNull AdConfig config, long startTime) {
        this.context = context;
        lowBatteryThreshold = config.getBatteryConfig().getLowBatteryThreshold();
        this.startTime = startTime;
        batteryLevel = DeviceUtils.getBatteryLevelOrDefault(context);
    }

    /**
     * Reads the non-cache stored copy; null when nothing is stored or reading it throws.
     */
    private static synchronized Location fetchLocation(Context context) {
        return readLocation(context, false);
    }


    /**
     * Cancels the previous sampler first so a restart does not leave it delivering callbacks.
     */
    @NonNull
    private ScheduledSampler createTask() {
        if (task != null) {
            task.cancel();
        }
        return new LocationManagerSampler(buildRequest(), this, context);
    }

    /**
     * Built from the current fields, so configure and applySettings must have run first; max ages
     * depend on batteryLevel against lowBatteryThreshold at this moment.
     */
    private LocationSampler.Request buildRequest() {
        LocationSampler.Request request = new LocationSampler.Request();
        request.backgroundMaxAge = getForegroundIntervalMs();
        request.foregroundMaxAge = getBackgroundIntervalMs();
        request.gpsDuration = gpsTimeoutMs;
        request.networkDuration = networkTimeoutMs;
        request.passiveDuration = passiveTimeoutMs;
        request.foregroundSource = foregroundSource;
        request.backgroundSource = backgroundSource;
        request.maxAccuracy = maxAccuracy;
        request.fixCountThreshold = fixCountThreshold;
        return request;
    }

    /**
     * A battery level equal to the threshold counts as low.
     */
    private int getForegroundIntervalMs() {
        return batteryLevel > lowBatteryThreshold ? foregroundIntervalMs : foregroundLowBatteryIntervalMs;
    }

    private int getBackgroundIntervalMs() {
        return batteryLevel > lowBatteryThreshold ? backgroundIntervalMs : backgroundLowBatteryIntervalMs;
    }

    /**
     * Starts the tracker
     */
    public void start() {
        task = createTask();
    }

    @NonNull
    public static JobHolder<Object, Success, Failure, LocationProvider> newFactory() {
        return new JobHolder<>(new LocationProvider());
    }

    private static synchronized void setCachedLocation(@Nullable Location location) {
        lastLocation = location;
    }

    /**
     * No error is reported while no job callback is set, for example before execute.
     */
    @Override
    public void onFailure() {
        if (callback != null) {
            callback.onError(new Failure());
        }
    }

    private void storeLocation(Context context, Location location) {
        saveLocation(context, location, false);
    }

    @Override
    public int getJobType() {
        return 1001;
    }

    /**
     * With a usable provider, returns the cached location, loading it from storage on first use.
     * Otherwise returns null at once, while stored location data is reset and the cache cleared
     * asynchronously, possibly after this returns.
     */
    @Nullable
    public static synchronized Location getLocation(@NonNull final Context context) {
        if (DeviceUtils.hasUsableLocationProvider(context)) {
            if (LocationProvider.lastLocation == null) {
                LocationProvider.lastLocation = fetchLocation(context);
            }
            return LocationProvider.lastLocation;
        }

        AsyncExecutor executor = new AsyncExecutor();
        executor.execute(new AsyncExecutor.SetCallback<Void>() {
            @Override
            public void onResult(Void result) {
                StorageProvider settingsStore = SdkAccessor.loadStorageProvider(context);
                if (settingsStore != null) {
                    settingsStore.getLocationSettings(context).edit(context).clear().apply();
                }

                LocationProvider.setCachedLocation(null);
            }
        });

        return null;
    }

    /**
     * Keeps an existing cached value and only loads from storage while the cache is empty.
     */
    public static synchronized void prefetchLocation(@NonNull Context context) {
        if (LocationProvider.lastLocation == null) {
            LocationProvider.lastLocation = fetchLocation(context);
        }

    }

    static class Success implements VerveJob.JobResult {
    }

    static class Failure implements VerveJob.JobError {
    }

    /**
     * Durations are narrowed to int. disabled is true only when fine location is not declared and
     * coarse_location is below 1; it blocks report dispatch in onLocation.
     */
    private void applySettings(@NonNull TimeoutConfig config, float lowBatteryThreshold) {
        this.foregroundIntervalMs = (int) config.getForegroundInterval();
        this.backgroundIntervalMs = (int) config.getBackgroundInterval();
        this.foregroundLowBatteryIntervalMs = (int) config.getForegroundLowBatteryInterval();
        this.backgroundLowBatteryIntervalMs = (int) config.getBackgroundLowBatteryInterval();
        this.lowBatteryThreshold = lowBatteryThreshold;

        this.gpsTimeoutMs = (int) config.getDuration();
        this.networkTimeoutMs = (int) config.getForegroundDuration();
        this.passiveTimeoutMs = (int) config.getBackgroundDuration();

        this.foregroundSource = config.getForegroundSource();
        this.backgroundSource = config.getBackgroundSource();

        this.maxAccuracy = config.getDwellThreshold();
        this.fixCountThreshold = config.getFibonacciLimit();

        boolean hasLocationPermission = config.hasLocationPermission();
        int coarseLocation = config.getCoarseLocation();
        this.disabled = !hasLocationPermission && coarseLocation < 1;
    }

    /**
     * Recomputes wall-clock time from the elapsed-realtime stamp, which clock changes do not
     * affect. Example: a fix 3000000000 ns old gets now minus 3000 ms. Null or API below 17
     * returns the input unchanged; otherwise the given object is modified.
     */
    @SuppressLint("NewApi")
    static Location fixTimestamp(Location location) {
        if (location != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            long currentSinceBoot = SystemClock.elapsedRealtimeNanos();
            long locationSinceBoot = location.getElapsedRealtimeNanos();
            long fixTime = (currentSinceBoot - locationSinceBoot) / 1000000L;

            long timeNow = System.currentTimeMillis() - fixTime;
            location.setTime(timeNow);
        }

        return location;
    }

    /**
     * Nothing is written for null or a location without accuracy. cache selects which stored copy
     * is written. Altitude is stored as raw long bits so the double round-trips exactly through
     * readLocation.
     */
    private static void saveLocation(@NonNull Context context, Location location, boolean cache) {
        if (location != null && location.hasAccuracy()) {
            StorageProvider settingsStore = SdkAccessor.loadStorageProvider(context);
            if (settingsStore != null) {
                LocationEditor editor = settingsStore.getLocationSettings(context).edit(context);
                editor.setProvider(String.valueOf(location.getProvider()), cache);
                editor.setLat(String.valueOf(location.getLatitude()), cache);
                editor.setLong(String.valueOf(location.getLongitude()), cache);
                editor.setAccuracy(location.getAccuracy(), cache);
                // Vertical accuracy is only available from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    editor.setVerticalAccuracy(location.getVerticalAccuracyMeters(), cache);
                }
                editor.setTime(location.getTime(), cache);
                editor.setSpeed(location.getSpeed(), cache);
                editor.setBearing(location.getBearing(), cache);
                editor.setAltitude(Double.doubleToLongBits(location.getAltitude()), cache).apply();
            }
        }
    }

    static void saveCachedLocation(Context context, Location location) {
        saveLocation(context, location, true);
    }

    public static void stop(@NonNull Context context, @NonNull StorageProvider storageProvider) {
        storageProvider.getLocationSettings(context).edit(context).clear().apply();
    }

    /**
     * Null when storage is missing, no longitude is stored, or any read or parse throws. The
     * provider gets a " Storage" suffix once, marking a location read back from storage. Only the
     * non-cache copy passes through the precision limit.
     */
    private static synchronized Location readLocation(@NonNull Context context, boolean cache) {
        StorageProvider settingsStore = SdkAccessor.loadStorageProvider(context);
        if (settingsStore != null) {
            try {
                LocationSettings locationStorage = settingsStore.getLocationSettings(context);
                if (locationStorage.hasLong(cache)) {
                    String provider = locationStorage.getProvider(cache);
                    if (!provider.contains("Storage")) {
                        provider = provider + " Storage";
                    }

                    Location result = new Location(provider);
                    result.setLatitude(Double.parseDouble(locationStorage.getLat(cache)));
                    result.setLongitude(Double.parseDouble(locationStorage.getLong(cache)));
                    result.setAccuracy(locationStorage.getAccuracy(cache));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        result.setVerticalAccuracyMeters(locationStorage.getVerticalAccuracy(cache));
                    }
                    result.setTime(locationStorage.getTime(cache));
                    result.setSpeed(locationStorage.getSpeed(cache));
                    result.setBearing(locationStorage.getBearing(cache));
                    result.setAltitude(Double.longBitsToDouble(locationStorage.getAltitude(cache)));
                    if (!cache) {
                        int limit = DeviceUtils.getLocationAccuracyLimit(context);
                        // A limit of -1 or below leaves the location as read.
                        if (limit > -1) {
                            result = DeviceUtils.getPrecisedLocation(result);
                        }
                    }
                    return result;
                }
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    static synchronized Location readCachedLocation(Context context) {
        return readLocation(context, true);
    }

    @Override
    public boolean execute(Context context, @NonNull AdConfig config, AdIdInfo adIdInfo, long startTime, VerveJob.JobResultListener<LocationProvider.Success, LocationProvider.Failure> callback) {
        this.startRequest(context, config, startTime, callback);
        return true;
    }

    /**
     * Callback and settings are set before start because the sampler calls back into onLocation
     * and onFailure.
     */
    private void startRequest(Context context, @NonNull AdConfig config, long startTime, JobResultListener<Success, Failure> callback) {
        this.callback = callback;
        this.settings = config.getSuppDataConfig().locationGroup;
        this.configure(context, config, startTime);
        this.applySettings(config.getLocationConfig(), this.lowBatteryThreshold);
        this.start();
    }

    /**
     * Stores the location, caches a precision-adjusted copy, then reports success. Synchronized so
     * sampler callbacks do not interleave.
     */
    @Override
    public synchronized void onLocation(Location location, boolean fix) {
        // Locations flagged as fix keep their own time.
        if (!fix) {
            location = fixTimestamp(location);
        }

        storeLocation(context, location);
        setCachedLocation(DeviceUtils.getPrecisedLocation(location));
        if (callback != null) {
            // Dispatch needs an enabled location group and a provider not disabled; success is
            // reported either way.
            if (settings != null && settings.isEnabled() && !disabled) {
                ReportFactory.dispatch(context, startTime, settings);
            }
            callback.onSuccess(new LocationProvider.Success());
        }
    }
}
