package com.garrotor.advert.location;

/**
 * A location sampling that is under way and can be stopped.
 */
interface ScheduledSampler {
    /**
     * Stops sampling; the callback is not called afterwards.
     */
    void cancel();
}
