/*
 * Holds a partial wake lock for up to 60 seconds. The constructor acquires the lock with a 60000
 * ms timeout and passes the same delay to a VerveHandler whose execute releases the lock and
 * removes this object from WakeLockManager. Calling release stops that handler and frees the lock
 * early.
 */
package com.garrotor.advert.internal;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.garrotor.advert.VerveHandler;

class TimedWakeLock
{
    private final VerveHandler handler;
    private final PowerManager.WakeLock wakeLock;

    private TimedWakeLock(PowerManager powerManager, String tag)
    {
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // Not reference counted, so a single release frees the lock however often it was acquired.
        // A release after the timeout has already freed it does not raise an under-locked error.
        wakeLock.setReferenceCounted(false);

        wakeLock.acquire(60000L);

        handler = new VerveHandler()
        {
            @Override
            public void execute()
            {
                wakeLock.release();
                releaseAndNotify();
            }
        };

        handler.single(60000);
    }


    /**
     * Returns null when no PowerManager is available. Otherwise the lock is already held when this
     * method returns.
     */
    @Nullable
    static TimedWakeLock create(Context context, String tag)
    {
        // we need WAKE_LOCK permission
        TimedWakeLock result;

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (powerManager!=null)
        {
            result = new TimedWakeLock(powerManager, tag);
        }
        else
        {
            result = null;
        }

        return result;
    }


    private void releaseAndNotify()
    {
        WakeLockManager.getInstance().removeWakeLock(this);
    }

    /**
     * Releases early without calling releaseAndNotify, so the WakeLockManager entry is not removed
     * here.
     */
    public void release()
    {
        handler.stopRepeat();
        wakeLock.release();
    }

}
