package com.garrotor.droid.ads.common;

/**
 * Location settings listener that will be called
 * when settings status has been determined
 *
 *
 */
public interface LocationSettingsListener {

    /**
     *
     * @param result Result of settings check
     *
     * @see SettingsResult
     */
    void onResult(LocationSettingsRequester.SettingsResult result);
}
