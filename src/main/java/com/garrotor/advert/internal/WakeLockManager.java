package com.garrotor.advert.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.AdSettingsWriter;
import com.garrotor.advert.ServiceUtils;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.permissions.PermissionHelper;

/**
 * Class that manages wake locks by request of the app.
 * <p>
 * {@code android.permission.WAKE_LOCK} permission must be declared for wake locks to be acquired.
 */

public class WakeLockManager {

    /**
     * Name for {@link android.content.Intent} extra that contains wake lock id.
     */
    public final static String WAKELOCK_INTENT_EXTRA = "WakeLockManager.wakelockid";

    /**
     * Map of currently active wake locks, Integer -> TimedWakeLock.
     */
    private final static SparseArray<TimedWakeLock> wakeLocks = new SparseArray<TimedWakeLock>();

    /**
     * ID to assign to next acquired wake lock.
     */
    private static int nextWakeLockId = 1;

    /**
     * Singleton instance.
     */
    private volatile static WakeLockManager instance;

    /**
     * Gets the singleton manager instance.
     *
     * @return manager instance
     */
    public static WakeLockManager getInstance() {
        // Double-checked locking: the field is volatile, so a thread that sees a non-null instance
        // outside the lock also sees it fully constructed.
        if (instance == null) {
            synchronized (WakeLockManager.class) {
                if (instance == null) {
                    instance = new WakeLockManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null means the manifest has not been checked yet. After the first call the result is reused
     * for the rest of the process.
     */
    private static Boolean cachedWakeLockPermission = null;

    /**
     * Prevents instantiation by consumers.
     */
    private WakeLockManager() { }

    /**
     * Tries to start a {@link android.app.Service}.
     * <p>
     * If service action (see {@link android.content.Intent#getAction()}) corresponds to an enabled {@link com.garrotor.advert.config.AdConfig} feature,
     * a wake lock is acquired by calling {@link #acquireWakeLock(Context, String)} and its id is passed to the service via {@link #WAKELOCK_INTENT_EXTRA}.
     * If the service could not be started, the wake lock is released again.
     *
     * @param context current {@link android.content.Context}
     * @param intent {@link android.content.Intent} to start service and to query identity of service from
     * @return true if service was started, false otherwise
     */
    public boolean startService(@NonNull Context context, Intent intent) {
        final String action = intent.getAction();
        final boolean started;
        // Without the permission or with an empty action, the service is still started but no lock
        // is taken. The id passed on is 0, which means there is nothing to release.
        if (hasWakeLockPermission(context) && !TextUtils.isEmpty(action)) {
            if (isFeatureEnabled(AdSettingsWriter.parseTaskId(action), NotificationStoreProvider.getConfig())) {
                //service action is correlated with an enabled AdConfig feature, so acquire a wake lock before starting the service
                synchronized (wakeLocks) {
                    // The map's lock is held across acquire, start and a possible release, so the
                    // id is not seen half-registered. Java monitors are reentrant, so the nested
                    // locks in acquireWakeLock and releaseWakeLock do not deadlock.
                    final int id = acquireWakeLock(context, action);
                    // The id may be 0 when acquisition was skipped. The service reads it back with
                    // getWakeLockId, where 0 means no lock.
                    intent.putExtra(WAKELOCK_INTENT_EXTRA, id);
                    started = startServiceOrRelease(context, intent, id);
                }
            } else {
                //feature disabled, so don't acquire wake lock
                started = startServiceOrRelease(context, intent, 0);
            }
        } else {
            //otherwise simple service, do no wake locking
            started = startServiceOrRelease(context, intent, 0);
        }
        return started;
    }

    /**
     * Ids of 0 or below mean no lock is held. If the start fails, a held lock is released here,
     * because no service exists to release it later.
     */
    private boolean startServiceOrRelease(Context context, @NonNull Intent intent, int wakeLockId) {
        if (ServiceUtils.startServiceSigned(context, WakeLockManager.class.getCanonicalName(), intent)) {
            return true;
        } else {
            if (wakeLockId > 0) {
                releaseWakeLock(wakeLockId);
            }
            return false;
        }
    }

    /**
     * Acquires a new wake lock tagged with the given name and stores it to internal wake lock map.
     * <p>
     * No-op if the app is targeting Lollipop, or if {@code android.permission.WAKE_LOCK} permission is not declared,
     * or device is in power save mode, or screen is currently on.
     *
     * @param context current {@link android.content.Context}
     * @param name name to use for wake lock; it is base64 encoded from its UTF-8 bytes, an empty name is substituted by "NULL"
     * @return 0 if failed to acquire wake lock or id if wake lock was acquired
     */
    public int acquireWakeLock(Context context, String name) {
        // 0 is the "no lock" result and is never handed out as an id.
        if (!hasWakeLockPermission(context) || DeviceUtils.isTargetingLollipop(context)) {
            return 0;
        }

        final PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (manager == null) {
            return 0;
        }

        // isInteractive exists from API 20 and isPowerSaveMode from API 21. Older devices fall
        // back to isScreenOn and treat power save as off.
        final boolean isScreenOn = Build.VERSION.SDK_INT >= 20 ? manager.isInteractive() : manager.isScreenOn();
        final boolean isPowerSaveMode = Build.VERSION.SDK_INT >= 21 ? manager.isPowerSaveMode() : false;
        if (!isPowerSaveMode && !isScreenOn) {
            //not in power save mode and screen is off, so hold a wake lock
            synchronized (wakeLocks) {
                final int id = nextWakeLockId;
                // Ids wrap back to 1, so they stay positive and 0 stays reserved. For example,
                // after handing out 2147483647 the increment overflows to a negative value, and
                // the next id becomes 1.
                nextWakeLockId++;
                if (nextWakeLockId <= 0) {
                    nextWakeLockId = 1;
                }
                if (!TextUtils.isEmpty(name)) {
                    try {
                        // NO_WRAP keeps the tag on one line. For example, "abc" becomes "YWJj".
                        name = new String(Base64.encode(name.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
                    } catch (Exception e) { /* this will not happen */ }
                } else {
                    name = "NULL";
                }
                TimedWakeLock wakeLock = TimedWakeLock.create(context, name);
                // The id is already consumed here, but nothing is stored for it.
                if (wakeLock == null) {
                    return 0;
                }
                wakeLocks.put(id, wakeLock);
                return id;
            }
        }
        return 0;
    }

    /**
     * Tries to release a wake lock from internal wake lock map by the given id.
     *
     * @param wakeLockId wake lock id
     * @return true if found and released, false otherwise
     */
    public boolean releaseWakeLock(int wakeLockId) {
        // 0 is the reserved "no lock" id, so there is nothing to look up.
        if (wakeLockId == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            final TimedWakeLock wakeLock = wakeLocks.get(wakeLockId);
            if (wakeLock != null) {
                // The lock is released first, then dropped from the map.
                wakeLock.release();
                wakeLocks.remove(wakeLockId);
                return true;
            }
            return false;
        }
    }

    /**
     * Removes given wake lock from internal wake lock map if found.
     *
     * @param wakeLock wake lock to remove
     * @return true if wake lock was found and removed, false otherwise
     */
    boolean removeWakeLock(TimedWakeLock wakeLock) {
        // Matches by identity, not equals. This only removes the map entry and does not release
        // the lock.
        if (wakeLock == null) {
            return false;
        }
        synchronized (wakeLocks) {
            int count = wakeLocks.size();
            // The size is read once; that is enough because the loop returns right after its
            // single removal.
            for (int i = 0; i < count; i++) {
                if (wakeLock == wakeLocks.valueAt(i)) {
                    wakeLocks.remove(wakeLocks.keyAt(i));
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Tries to get wake lock id from given {@link android.content.Intent} extras.
     *
     * @param intent {@link android.content.Intent} that started a service and may contain the wake lock id
     * @return wake lock id or 0 if not found
     */
    public static int getWakeLockId(@Nullable Intent intent) {
        // A null intent or a missing extra gives 0, the same value as "no lock".
        return intent != null ? intent.getIntExtra(WAKELOCK_INTENT_EXTRA, 0) : 0;
    }

    /**
     * Gets whether {@code android.permission.WAKE_LOCK} is declared or not.
     * <p>
     * Caches the result for subsequent calls.
     *
     * @return true, if wake lock permission is declared
     */
    private boolean hasWakeLockPermission(Context context) {
        if (cachedWakeLockPermission == null) {
            cachedWakeLockPermission = PermissionHelper.isDeclaredInManifest(context, "android.permission.WAKE_LOCK");
        }
        return cachedWakeLockPermission;
    }

    /**
     * Gets whether given feature is enabled or not.
     *
     * @param feature feature identifier
     * @return true, if feature is enabled
     */
    private boolean isFeatureEnabled(int feature, @NonNull AdConfig config) {
        // Unknown feature ids return false, so their actions start without a wake lock.
        switch (feature) {
            case 1001:
                return config.getLocationConfig().isEnabled();
            case 2000:
                return config.getBatteryConfig().isEnabled();
            case 2001:
                return config.getDeviceConfig().isEnabled();
            case 2002:
                return config.getSettingsConfig().isEnabled();
            case 2003:
                return config.getHeadingConfig().isEnabled();
            case 2004:
                return config.getProcessesConfig().isEnabled();
            case 2005:
                return config.getDemographicsConfig().isEnabled();
            case 2006:
                return config.getApplicationDetailsConfig().isEnabled();
            case 2007:
                return config.getIntegrationDetailsConfig().isEnabled();
            case 2008:
                return config.getNetworkStatisticsConfig().isEnabled();
            case 2009:
                return config.getSuppDataConfig().isEnabled();
            default:
                return false;
        }
    }

}
