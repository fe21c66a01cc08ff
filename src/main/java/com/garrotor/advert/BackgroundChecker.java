package com.garrotor.advert;

import android.app.ActivityManager;
import android.os.Build;

/**
 * Tells whether this process is in the foreground, from the importance the system gives it.
 */
public final class BackgroundChecker {

    private BackgroundChecker() {
    }

    /**
     * @return true where the system can report the importance of this process
     */
    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isForeground() {
        if (!isAvailable()) {
            return true;
        }
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    public static boolean isInBackground() {
        return !isForeground();
    }
}
