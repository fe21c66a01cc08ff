package com.garrotor.advert.location;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Base of the samplers that take one location for LocationProvider.
 */
abstract class LocationSampler implements ScheduledSampler {

    /**
     * What to sample, built by LocationProvider from the location config. Times are in ms; a
     * source is 1 for gps, 0 for network and 2 for passive.
     */
    static class Request {
        /**
         * Oldest age of a last known fix that is used as it is, in the background.
         */
        int backgroundMaxAge;
        /**
         * Oldest age of a last known fix that is used as it is, in the foreground.
         */
        int foregroundMaxAge;
        /**
         * How long the gps provider is sampled.
         */
        int gpsDuration;
        /**
         * How long the network provider is sampled.
         */
        int networkDuration;
        /**
         * How long the passive provider is sampled.
         */
        int passiveDuration;
        /**
         * Source used in the foreground.
         */
        int foregroundSource;
        /**
         * Source used in the background.
         */
        int backgroundSource;
        /**
         * A fix at least this accurate, in metres, ends the sampling.
         */
        int maxAccuracy;
        /**
         * The sampling ends after this many fixes.
         */
        int fixCountThreshold;
    }

    final Request request;
    final LocationCallback callback;
    final Context context;

    LocationSampler(@NonNull Request request, @NonNull LocationCallback callback, @NonNull Context context) {
        this.request = request;
        this.callback = callback;
        this.context = context;
    }
}
