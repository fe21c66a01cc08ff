package com.garrotor.droid.foxwogx.v2.wdt;

/**
 * Reports load start, percentage progress and load finish.
 */
public interface ProgressListener {
    void onProgress(int progressInPercent);

    void onLoadStarted();

    void onLoadFinished();
}
