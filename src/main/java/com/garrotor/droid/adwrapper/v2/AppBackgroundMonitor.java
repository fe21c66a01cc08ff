package com.garrotor.droid.adwrapper.v2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garrotor.advert.AppBackgroundListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tells its listeners when the app comes to the foreground (with the top activity) and, once no
 * activity has been started for the listener's delay, when it went to the background (null).
 */
public final class AppBackgroundMonitor {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<Entry> entries = new ArrayList<>();
    private static boolean registered;
    private static int startedActivities;
    private static final Set<Activity> startedSet =
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private AppBackgroundMonitor() {
    }

    public static void addListener(AppBackgroundListener listener, int delayMs) {
        if (!registered) {
            VerveApplication.getInstance().registerActivityLifecycleCallbacks(new Callbacks());
            registered = true;
        }
        entries.add(new Entry(listener, delayMs));
    }

    private static final class Entry implements Runnable {
        final AppBackgroundListener listener;
        final int delayMs;

        Entry(AppBackgroundListener listener, int delayMs) {
            this.listener = listener;
            this.delayMs = delayMs;
        }

        @Override
        public void run() {
            if (startedActivities == 0) {
                listener.onAppBackgroundStateChanged(null);
            }
        }
    }

    private static final class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedSet.add(activity);
            startedActivities++;
            if (startedActivities == 1) {
                for (Entry entry : entries) {
                    handler.removeCallbacks(entry);
                    entry.listener.onAppBackgroundStateChanged(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (!startedSet.remove(activity)) {
                return;
            }
            startedActivities = Math.max(0, startedActivities - 1);
            if (startedActivities == 0) {
                for (Entry entry : entries) {
                    handler.postDelayed(entry, entry.delayMs);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
