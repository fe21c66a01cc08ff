package com.garrotor.droid.ads.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

/**
 * Permission checks that answer false rather than throw.
 */
public class PermissionUtils {

    /**
     * Determine whether we have the given permission
     * @param context The context to get the permission from
     * @param permission The permission to check for
     * @return Whether the permission has been granted
     */
    public static boolean hasPermission(Context context, String permission) {
        // Any Throwable from the check is reported as not granted.
        try {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Determine whether we have fine location permission
     * @param context The context to get the permission from
     * @return Whether the fine location permission has been granted
     */
    public static boolean hasFineLocation(Context context){
        return hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Determine whether we have fine or coarse location permission
     * @param context The context to get the permission from
     * @return Whether the location permission has been granted
     */
    public static boolean hasAnyLocation(Context context){
        // Coarse is only checked when fine is not granted.
        return hasFineLocation(context) ||hasCoarseLocation(context);
    }

    /**
     * Determine whether the fine location permission has been requested
     * @param context The context to get the permission from
     * @return Whether the fine location permission has been requested
     */
    public static boolean isFineLocationRequested(Context context){
        return isPermissionRequested(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Determine whether we have coarse location permission
     * @param context The context to get the permission from
     * @return Whether the coarse location permission has been granted
     */
    public static boolean hasCoarseLocation(Context context){
        return hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Get the list of requested permissions and check if the given permission is included
     * @param context The context to get the permission from
     * @param permission The permission we wish to check
     * @return whether the permission is included
     */
    public static boolean isPermissionRequested(Context context, String permission){
        // Checks whether the permission is declared, not whether it is granted. True only means
        // the package lists the permission. A failed lookup or a missing list gives false.
        PackageInfo pi = null;
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (Exception ignored) {}
        if(pi!=null) {
            String[] requestedPermissions = pi.requestedPermissions;
            if (null != requestedPermissions) {
                return Arrays.asList(requestedPermissions).contains(permission);
            }
        }
        return false;
    }
}
