package com.garrotor.advert.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garrotor.advert.internal.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The big helper class for everything permission related
 */
public class PermissionHelper {
    /**
     * Initialized every permission that was requested in
     * the manifest.
     */
    static private final List<String> cachedPermissions = new ArrayList<String>();

    /**
     * Gets whether the requested permission is granted.
     *
     * @param context    The context.
     * @param permission The requested permission
     * @return true if permission is granted. false otherwise.
     */
    static public boolean hasPermission(final Context context, final String permission) {
        // Any throwable from the check counts as not granted.
        try {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Specifies whether the background location permission is granted.
     *
     * @param context The context.
     * @return true if background location permission is granted. Otherwise false.
     */
    static public synchronized boolean hasBackgroundLocation(final Context context) {
        return hasPermission(context, PermissionType.BACKGROUND_LOCATION.getPermissionName());
    }

    /**
     * Specifies whether the coarse location permission is granted.
     *
     * @param context The context.
     * @return true if coarse location permissions are granted. Otherwise false.
     */
    static public boolean hasCoarseLocation(final Context context) {
        return hasPermission(context, PermissionType.COARSE_LOCATION.getPermissionName());
    }

    /**
     * Specifies whether fine or coarse location permission is granted.
     */
    static public boolean hasLocationPermission(final Context context) {
        return hasFineLocation(context) || hasCoarseLocation(context);
    }

    static public boolean hasWriteStorage(final Context context) {
        return hasPermission(context, PermissionType.WRITE_STORAGE.getPermissionName());
    }

    static public boolean isFineLocationDeclared(final Context context) {
        return isDeclaredInManifest(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Returns the list of permissions requested in the manifest of the
     * caller application.
     *
     * @param context instance of the application context.
     * @return list of permissions requested in the application manifest.
     */
    static public List<String> getRequestedPermissions(@NonNull final Context context) {
        // The cache shares its lock with isDeclaredInManifest. It is filled once; if the manifest
        // requests nothing it stays empty and the package query repeats on every call.
        synchronized (cachedPermissions) {
            if (cachedPermissions.isEmpty()) {
                try {
                    final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

                    if (packageInfo != null && packageInfo.requestedPermissions != null) {
                        cachedPermissions.addAll(Arrays.asList(packageInfo.requestedPermissions));
                    }
                } catch (final Exception ignored) {
                }
            }

            // Returns a copy, so callers cannot change the shared cache.
            return new ArrayList<String>(cachedPermissions);
        }
    }

    /**
     * Specifies if fine location permission is granted.
     *
     * @param context The context.
     * @return true if the fine location permissions are granted. Otherwise false.
     */
    static public synchronized boolean hasFineLocation(final Context context) {
        return hasPermission(context, PermissionType.FINE_LOCATION.getPermissionName());
    }

    /**
     * A null context gives false only while the cache is empty. Once filled, the context is not
     * used.
     */
    static public boolean isDeclaredInManifest(@Nullable final Context context, final String permission) {
        synchronized (cachedPermissions) {
            if (cachedPermissions.isEmpty()) {
                if (context == null) {
                    return false;
                }

                try {
                    final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

                    if (packageInfo != null && packageInfo.requestedPermissions != null) {
                        cachedPermissions.addAll(Arrays.asList(packageInfo.requestedPermissions));

                        return cachedPermissions.contains(permission);
                    }
                } catch (final Exception ignored) {
                    return false;
                }

                return false;
            } else {
                return cachedPermissions.contains(permission);
            }
        }
    }

    /**
     * Requests permission using runtime permission API.
     *
     * @param context     The context.
     * @param permission  The permission we want to request
     * @param requestCode the code for to differentiate in case of multiple permissions requests in an app.
     */
    static public void requestPermission(final Context context, final PermissionType permission, final int requestCode) {
        // Does nothing unless the app targets Marshmallow, where runtime requests apply.
        if (DeviceUtils.isTargetingMarshmallow(context)) {
            final Intent intent = RequestPermissionActivity.createIntent(context, permission, requestCode);

            // Starting an activity from a non-activity context requires a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }
}
