package com.garrotor.advert;

import android.os.Handler;

/**
 * <p>
 * Handle creates an object that helps with repeated tasks at
 * various intervals.<br/> implement the execute() method and enter
 * code that will run at specified intervals
 * </p>
 */
public abstract class VerveHandler {


    private Handler handler;
    private RepeatRunnable repeatTask;
    private int intervalMs;
    private volatile boolean stopRequested;
    private volatile boolean executing;
    private boolean running;
    private boolean singleShot;

    public boolean isRunning() {
        return running;
    }

    /**
     * <p>
     * Once initialized by passing in the interval, {@link #execute()} is then called repeatedly until
     * <code>stopRepeat()</code> is called
     * </p>
     *
     * @param interval The length of time in milliseconds between each call to the {@link #execute()}
     */
    public void repeatDelayed(int interval) {
        // A second call while running is ignored, and the first interval stays in effect.
        if ( running ) return;

        running = true;
        intervalMs = interval;
        createTask();
        scheduleNext();
    }

    /**
     * <p>
     * Once initialized by passing in the interval, {@link #execute()} is run once.
     * </p>
     *
     * @param interval The time in milliseconds before the run.
     */
    public void single(int interval) {
        if ( running ) return;
        singleShot = true;
        repeatDelayed(interval);
    }

    /**
     * <p> Stops repeating the task if repeat mode was selected </p>
     */
    public void stopRepeat() {
        // Make sure that we don't stop a task that is currently running
        if ( !executing ) {
            running = false;
            singleShot = false;
            cancelTask();
        } else {
            // The stop is deferred until execute() returns. RepeatRunnable then stops instead of
            // rescheduling.
            stopRequested = true;
        }
    }

    private void scheduleNext() {
        if ( null == handler || null == repeatTask ) return;

        handler.postDelayed(repeatTask, intervalMs);
    }

    private void cancelTask() {
        if ( repeatTask != null ) {
            repeatTask.cancel();
            if ( handler != null ) {
                handler.removeCallbacks(repeatTask);
            }
            repeatTask = null;
        }
        handler = null;
    }

    private void createTask() {
        cancelTask();

        // The Handler binds to the calling thread's Looper, so execute() runs on the thread that
        // started the repeat, and that thread must have a Looper.
        handler = new Handler();
        repeatTask = new RepeatRunnable();
    }

    /**
     * <p>
     * Implement this method in your class which extends VerveHandler, when initialized
     * this implemented method is called periodically at intervals specified.
     * </p>
     */
    public abstract void execute();

    private class RepeatRunnable implements Runnable {

        /**
         * Cancelling makes a runnable that still gets run after removeCallbacks do nothing.
         */
        private volatile boolean active = true;

        public void cancel() {
            active = false;
        }

        @Override
        public void run() {
            if ( active ) {
                executing = true;
                execute();
                executing = false;

                if ( stopRequested ) {
                    stopRequested = false;
                    stopRepeat();
                } else if ( !singleShot ) {
                    // Each period uses a fresh runnable, and the old one is cancelled. The
                    // interval is counted from the end of execute(), so with 1000 ms and a 200 ms
                    // execute, runs start 1200 ms apart.
                    createTask();
                    scheduleNext();
                } else {
                    // Ending a single run through stopRepeat resets running, so the handler can be
                    // started again.
                    stopRepeat();
                }
            }
        }
    }
}
