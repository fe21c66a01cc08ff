package com.garrotor.advert.location;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Samples one location from the platform LocationManager. A recent enough last known fix is used
 * at once; otherwise the provider is listened to until a fix is accurate enough, enough fixes
 * came, or the sampling time ends, and the best fix is delivered (else the last known one, else
 * a failure).
 */
class LocationManagerSampler extends LocationSampler implements LocationListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(best != null ? best : lastKnown);
        }
    };
    private LocationManager manager;
    private Location best;
    private Location lastKnown;
    private int fixCount;
    private volatile boolean done;

    LocationManagerSampler(@NonNull Request request, @NonNull LocationCallback callback, @NonNull Context context) {
        super(request, callback, context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void start() {
        if (done) {
            return;
        }
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !hasPermission()) {
            finish(null);
            return;
        }
        boolean background = isInBackground();
        int source = background ? request.backgroundSource : request.foregroundSource;
        String provider = source == 0 ? LocationManager.NETWORK_PROVIDER
                : source == 2 ? LocationManager.PASSIVE_PROVIDER : LocationManager.GPS_PROVIDER;
        int duration = source == 0 ? request.networkDuration
                : source == 2 ? request.passiveDuration : request.gpsDuration;
        int maxAge = background ? request.backgroundMaxAge : request.foregroundMaxAge;
        try {
            lastKnown = manager.getLastKnownLocation(provider);
            if (lastKnown != null && ageOf(lastKnown) <= maxAge) {
                finish(lastKnown);
                return;
            }
            manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
        } catch (Exception e) {
            finish(lastKnown);
            return;
        }
        handler.postDelayed(timeout, Math.max(duration, 0));
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    private static long ageOf(Location location) {
        return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000L;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (done) {
            return;
        }
        fixCount++;
        if (best == null || !best.hasAccuracy()
                || (location.hasAccuracy() && location.getAccuracy() <= best.getAccuracy())) {
            best = location;
        }
        if ((best.hasAccuracy() && best.getAccuracy() <= request.maxAccuracy) || fixCount >= request.fixCountThreshold) {
            finish(best);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    private void finish(@Nullable Location location) {
        if (done) {
            return;
        }
        stop();
        if (location != null) {
            callback.onLocation(location, false);
        } else {
            callback.onFailure();
        }
    }

    private void stop() {
        done = true;
        handler.removeCallbacks(timeout);
        if (manager != null) {
            try {
                manager.removeUpdates(this);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void cancel() {
        done = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }
}
