/*
 * A single callback that delivers one boolean result.
 */
package com.garrotor.capi;

@SuppressWarnings("UnusedDeclaration")
public interface ResultCallback {
    void onResult(boolean b);
}
