package com.garrotor.droid.foxwogx.v2.videoplayer.cast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * A result callback that can be cancelled: once cancel() has run, a late result is dropped.
 */
abstract class CancelableResultCallback<R extends Result> implements ResultCallback<R> {
    private volatile boolean canceled;

    void cancel() {
        canceled = true;
    }

    @Override
    public final void onResult(@NonNull R result) {
        if (!canceled) {
            handleResult(result);
        }
    }

    abstract void handleResult(@NonNull R result);
}
