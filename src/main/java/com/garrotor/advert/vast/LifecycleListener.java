package com.garrotor.advert.vast;

import java.util.List;

/**
 * A player that pings the viewable impression URLs of the ad it shows.
 */
interface LifecycleListener {
    void setTrackingUrls(List<String> urls);
}
