/*
 * Declares two argument-free callbacks, one at start and one at finish.
 */
package com.garrotor.droid.foxwogx.v2.wdt;

public interface StateListener {
    void onStart();

    void onFinish();
}
