package com.garrotor.advert;

/**
 * Told when a click on an ad leaves the application.
 */
public interface OnLeaveApplicationListener {
    void onLeaveApplication();
}
